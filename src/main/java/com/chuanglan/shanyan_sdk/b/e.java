/*
 * Turns a byte response body into text with a charset that defaults to utf-8 and hands it to the
 * subclass's b(String); an unknown charset sends the exception text to a(String).
 */
package com.chuanglan.shanyan_sdk.b;

import java.io.UnsupportedEncodingException;

/**
 * 处理文本的响应数据
 */
public abstract class e extends b {
    private String encoding = null;

    public e() {
        this("utf-8");
    }

    public e(String encoding) {
        this.encoding = encoding;
    }

    public abstract void b(String content);

    @Override
    public void a(byte[] responseBody) {
        try {
            b(new String(responseBody, encoding));
        } catch (UnsupportedEncodingException e) {
            a(e.toString());
        }
    }
}
