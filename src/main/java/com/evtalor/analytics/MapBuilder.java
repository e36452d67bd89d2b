package com.evtalor.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Helper class for building maps containing the key-value pairs of an event.</p>
 * Example use:
 * <pre>
 *   Map<String, String> map = new MapBuilder<String, String>()
 *     .put("title", myTitle)
 *     .put("count", String.valueOf(count))
 *     .build();
 * </pre>
 */
public class MapBuilder<S,T> {

    private Map<S,T> map;

    public MapBuilder() {
        this.map = new HashMap<>();
    }

    public MapBuilder<S,T> put(S name, T value) {
        map.put(name, value);
        return this;
    }

    /**
     * Returns the builder's own map, not a copy. A repeated key keeps its last value.
     */
    public Map<S,T> build() {
        return map;
    }
}
