// Stand-in for the China Mobile login SDK's registry of custom auth-page controls, by name.
package com.cmic.sso.sdk.utils.rglistener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistListener {
    private static final RegistListener INSTANCE = new RegistListener();
    private final Map<String, CustomInterface> listeners = new ConcurrentHashMap<>();

    public static RegistListener getInstance() {
        return INSTANCE;
    }

    public void add(String name, CustomInterface listener) {
        listeners.put(name, listener);
    }

    public CustomInterface get(String name) {
        return listeners.get(name);
    }
}
