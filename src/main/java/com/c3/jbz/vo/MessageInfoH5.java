/*
 * Room entity that stores a text content value under a non-null string key.
 */
package com.c3.jbz.vo;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class MessageInfoH5 {


    /**
     * keyId is the primary key, so a second row with the same keyId conflicts with the stored one.
     */
    @PrimaryKey
    @NonNull
    public String keyId;


    public String content;

    public MessageInfoH5(@NonNull String keyId, String content) {
        this.keyId = keyId;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MessageInfoH5{" +
                "keyId='" + keyId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
