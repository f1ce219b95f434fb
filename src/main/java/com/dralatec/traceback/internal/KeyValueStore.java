/*
 * Stores strings in a private SharedPreferences file named by the caller. Prefix queries scan
 * every stored entry, so count, getEntries and getAllWithPrefix each cost a full pass over the
 * file.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Text values kept in the app's preferences under one name, read back by key prefix in key order.
 */
public final class KeyValueStore {

    private final SharedPreferences preferences;

    public KeyValueStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later read here
        // sees the value before the write finishes.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public int count(String prefix) {
        return getAllWithPrefix(prefix).size();
    }

    /**
     * At most limit entries whose key starts with the prefix, the first keys first.
     */
    public TreeMap<String, String> getEntries(String prefix, int limit) {
        TreeMap<String, String> entries = new TreeMap<>();
        for (Map.Entry<String, String> entry : getAllWithPrefix(prefix).entrySet()) {
            // Checked before each put: a limit of 0 gives an empty map, and a negative limit never
            // matches, so every entry is returned.
            if (entries.size() == limit) {
                break;
            }
            entries.put(entry.getKey(), entry.getValue());
        }
        return entries;
    }

    public TreeMap<String, String> getAllWithPrefix(String prefix) {
        // TreeMap orders keys as plain strings, so with prefix "q" the key "q10" comes before
        // "q2"; non-string values under a matching key are skipped.
        TreeMap<String, String> entries = new TreeMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                entries.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return entries;
    }
}
