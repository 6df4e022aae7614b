// Stand-in for the one-key-login SDK's registry of custom auth-page controls, by view id name.
package com.chuanglan.shanyan_sdk.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShanYanRegistListener {
    private static final ShanYanRegistListener INSTANCE = new ShanYanRegistListener();
    private final Map<String, ShanYanCustomInterface> listeners = new ConcurrentHashMap<>();

    public static ShanYanRegistListener getInstance() {
        return INSTANCE;
    }

    public void setCustomViewListener(String viewIdName, ShanYanCustomInterface listener) {
        listeners.put(viewIdName, listener);
    }

    public ShanYanCustomInterface get(String viewIdName) {
        return listeners.get(viewIdName);
    }
}
