/*
 * Serializable holder that carries two string parameters and an optional object as one value.
 */
package com.c3.jbz.logic;

import java.io.Serializable;

public class JsCallBackBean implements Serializable {

    public String param1;
    public String param2;
    public Object object;
    /**
     * With this constructor, object stays null.
     */
    public JsCallBackBean(String param1, String param2) {
        this.param1 = param1;
        this.param2 = param2;
    }

    public JsCallBackBean(String param1, String param2, Object obj) {
        this.param1 = param1;
        this.param2 = param2;
        this.object = obj;
    }

}
