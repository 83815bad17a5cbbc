// Stand-in for the game server's API (not the real server): the element events a page listens to.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UIEventBuilder {
    private final Map<String, EventData> bindings = new LinkedHashMap<>();

    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        bindings.put(selector, data);
        return this;
    }

    public Map<String, EventData> getBindings() {
        return bindings;
    }
}
