// Stand-in for the game server's API (not the real server): the custom HUDs a player sees, by id.
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HudManager {
    private final Map<String, CustomUIHud> huds = new LinkedHashMap<>();

    public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        huds.put(hud.getId(), hud);
        hud.show();
    }

    public void removeCustomHud(PlayerRef playerRef, String id) {
        huds.remove(id);
    }

    public Map<String, CustomUIHud> getCustomHuds() {
        return huds;
    }
}
