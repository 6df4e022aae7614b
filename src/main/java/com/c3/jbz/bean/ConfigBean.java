package com.c3.jbz.bean;

/**
 * The update check's reply.
 */
public class ConfigBean {
    private String domain;
    private String mainColor;
    /**
     * 1: a newer version is offered
     */
    private int isNew;
    private String versionName;
    private String downloadUrl;
    private String updateContent;
    /**
     * 0: the update may wait; otherwise it is forced
     */
    private int isForceUpdate;

    public String getDomain() {
        return domain;
    }

    public String getMainColor() {
        return mainColor;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }
}
