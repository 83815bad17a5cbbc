// Stand-in for the game server's API (not the real server): a plain or translated chat text,
// rendered from the language files with its parameters filled in.
package com.hypixel.hytale.server.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Message {
    private final String text;
    private final String translationKey;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private Message(String text, String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    public static Message raw(String text) {
        return new Message(text, null);
    }

    public static Message translation(String key) {
        return new Message(null, key);
    }

    public Message param(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public String render() {
        if (translationKey == null) return text;
        String rendered = HytaleServer.translate(translationKey);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            rendered = rendered.replace("{" + param.getKey() + "}", value instanceof Message message ? message.render() : String.valueOf(value));
        }
        return rendered;
    }

    @Override
    public String toString() {
        return render();
    }
}
