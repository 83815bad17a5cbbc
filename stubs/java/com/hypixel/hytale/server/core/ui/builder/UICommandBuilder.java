// Stand-in for the game server's API (not the real server): the UI documents and element values
// sent to a client. A document comes from the asset pack; a value may only go to an element that an
// appended document holds.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.server.core.asset.AssetPack;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UICommandBuilder {
    private static final Pattern ELEMENT_ID = Pattern.compile("#[A-Za-z][A-Za-z0-9_]*");

    private final Set<String> elementIds = new LinkedHashSet<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public UICommandBuilder append(String document) {
        String text = AssetPack.read("ui/" + document);
        if (text == null) throw new IllegalArgumentException("UI document not found: " + document);
        elementIds.addAll(ids(text));
        return this;
    }

    public UICommandBuilder set(String selector, Object value) {
        values.put(selector, value);
        return this;
    }

    public Set<String> getElementIds() {
        return elementIds;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** Fails for a value whose selector names an element that is not among the given ones. */
    public void check(Set<String> knownIds) {
        for (String selector : values.keySet()) {
            for (String id : ids(selector)) {
                if (!knownIds.contains(id)) throw new IllegalArgumentException("UI element " + id + " not found for " + selector);
            }
        }
    }

    private static Set<String> ids(String text) {
        Set<String> ids = new LinkedHashSet<>();
        Matcher matcher = ELEMENT_ID.matcher(text);
        while (matcher.find()) ids.add(matcher.group());
        return ids;
    }
}
