// Stand-in for the China Unicom login SDK's registry of custom auth-page controls, by view id name.
package com.sdk.mobile.manager;

import com.sdk.base.api.OnCustomViewListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();
    private final Map<String, OnCustomViewListener> listeners = new ConcurrentHashMap<>();

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public void setCustomViewListener(String viewIdName, OnCustomViewListener listener) {
        listeners.put(viewIdName, listener);
    }

    public OnCustomViewListener get(String viewIdName) {
        return listeners.get(viewIdName);
    }
}
