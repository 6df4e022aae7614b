/*
 * Event object carrying one flag that says whether loading failed.
 */
package com.c3.jbz.eventbus;

/**
 * <h1>加载错误</h1>
 *
 */
public class LoadErrorEvent {
    public boolean isError;

    public LoadErrorEvent(boolean isError) {
        this.isError = isError;
    }
}
