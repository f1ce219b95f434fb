/*
 * Process-wide event reporter. init stores the app id and loads or creates a persistent user id.
 * Each send builds a JSON object from those ids, the mediation, the event and the extra, then
 * queues the post. A single-thread executor runs the posts one at a time, in the order send was
 * called, so the caller never waits on the network. If send runs before init, the ids go out with
 * their initial empty values.
 */
package com.lantano.mediationlayer.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each mediation event to the back end, in order, off the caller's thread.
 */
public enum Analytics {
    INSTANCE;

    private static final String PREFERENCES = "lantano_mediation";
    private static final String KEY_USER_ID = "userId";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String appId = "";
    private String userId = "";

    public void init(@NonNull Context context, @NonNull String appId) {
        this.appId = appId;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A null default means no id was stored yet. The new UUID is saved with apply, which
        // writes in the background, and is used from memory at once.
        userId = preferences.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_USER_ID, userId).apply();
        }
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void send(@NonNull Mediation mediation, @NonNull AnalyticsEvent event) {
        send(mediation, event, "");
    }

    public void send(@NonNull Mediation mediation, @NonNull AnalyticsEvent event, @NonNull String extra) {
        send(mediation, event, extra, new ArrayList<Pair<String, String>>());
    }

    public void send(@NonNull Mediation mediation, @NonNull AnalyticsEvent event, @NonNull String extra,
                     @NonNull List<Pair<String, String>> params) {
        final JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("userId", userId);
            json.put("event", event.name());
            json.put("network", mediation.getName());
            json.put("type", mediation.getType().name());
            json.put("premium", mediation.isPremium());
            json.put("extra", extra);
            for (Pair<String, String> pair : params) {
                // The extra pairs are put last, so a pair whose key matches a fixed field such as
                // "event" replaces that field's value.
                json.put(pair.first, pair.second);
            }
        } catch (JSONException e) {
            // If a put fails, the fields put before it stay and the event is still queued below.
            e.printStackTrace();
        }
        // The JSON is built on the caller's thread, and only its text is posted from the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Request.postEvent(json.toString());
            }
        });
    }
}
