// Stand-in for the game server's API (not the real server): a HUD a plugin draws; it keeps the
// values last sent to the client.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class CustomUIHud {
    private final String id;
    private final Set<String> elementIds = new LinkedHashSet<>();
    private final Map<String, Object> sent = new LinkedHashMap<>();

    protected CustomUIHud(PlayerRef playerRef, String id) {
        this.id = id;
    }

    protected abstract void build(UICommandBuilder ui);

    /** Rebuilds the HUD and sends it whole. */
    public void show() {
        UICommandBuilder ui = new UICommandBuilder();
        build(ui);
        update(true, ui);
    }

    /** Sends changed values, after the documents and values sent before unless clear is set. */
    public void update(boolean clear, UICommandBuilder ui) {
        Set<String> known = new LinkedHashSet<>(clear ? Set.of() : elementIds);
        known.addAll(ui.getElementIds());
        ui.check(known);
        if (clear) sent.clear();
        elementIds.clear();
        elementIds.addAll(known);
        sent.putAll(ui.getValues());
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getSentValues() {
        return sent;
    }
}
