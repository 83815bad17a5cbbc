// Stand-in for the game server's API (not the real server): the page a player has open, with the
// values and event bindings it last sent.
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.Page;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

public final class PageManager {
    private InteractiveCustomUIPage<?> page;
    private UICommandBuilder sent;
    private UIEventBuilder events;

    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        UICommandBuilder ui = new UICommandBuilder();
        UIEventBuilder bindings = new UIEventBuilder();
        page.build(ref, ui, bindings, store);
        ui.check(ui.getElementIds());
        this.page = page;
        this.sent = ui;
        this.events = bindings;
    }

    public void setPage(Ref<EntityStore> ref, Store<EntityStore> store, Page page) {
        if (page == Page.None) this.page = null;
    }

    public InteractiveCustomUIPage<?> getCustomPage() {
        return page;
    }

    public Map<String, Object> getSentValues() {
        return sent.getValues();
    }

    /** Activates an element of the open page; typed values stand in for the bound elements' values. */
    public void activate(Ref<EntityStore> ref, Store<EntityStore> store, String element, Map<String, String> typed) {
        if (page == null) throw new IllegalStateException("no page is open");
        EventData data = events.getBindings().get(element);
        if (data == null) throw new IllegalArgumentException("no event bound to " + element);
        JsonObject json = new JsonObject();
        data.getEntries().forEach((key, value) -> {
            String typedValue = typed.get(key.startsWith("@") ? key.substring(1) : key);
            Object shown = sent.getValues().get(value);
            if (typedValue != null) json.addProperty(key, typedValue);
            else if (!key.startsWith("@")) json.addProperty(key, value);
            else if (shown instanceof Boolean bool) json.add(key, new JsonPrimitive(bool));
            else if (shown != null) json.addProperty(key, String.valueOf(shown));
        });
        handle(page, ref, store, json);
    }

    private static <T> void handle(InteractiveCustomUIPage<T> page, Ref<EntityStore> ref, Store<EntityStore> store, JsonObject json) {
        page.handleDataEvent(ref, store, page.eventDataCodec.decode(json));
    }
}
