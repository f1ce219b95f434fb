/*
 * Talks to the mediation back end through plain HttpURLConnection calls. getMediations fetches the
 * set-up JSON, or takes a given fixture, and parses it into a Mediations model. postPlacements and
 * postEvent send JSON bodies and only log their failures. open performs the request and rejects
 * every status other than 200, and read drains the response and disconnects. Missing top-level
 * sections are parsed as empty, but a config entry without a network fails the whole parse.
 */
package com.lantano.mediationlayer.network;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.adapters.models.Placement;
import com.lantano.mediationlayer.adapters.models.Rnd;
import com.lantano.mediationlayer.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Calls to the mediation back end: the set-up, the placements and the analytics events.
 */
public final class Request {

    private static final String URL_BASE = "https://mediation.adnetwork.example/api/";
    private static final String URL_MEDIATIONS = URL_BASE + "mediations";
    private static final String URL_PLACEMENTS = URL_BASE + "placements";
    private static final String URL_EVENTS = URL_BASE + "events";

    /**
     * Format keys, in the order of MediationType's placement lists: BANNER, INTERSTITIAL, then the
     * rewarded list at VIDEO's ordinal and the video list at REWARDED_VIDEO's.
     */
    private static final String[] PLACEMENT_KEYS = {"banner", "interstitial", "rewardedVideo", "video"};

    /**
     * Never instantiated; every member is static.
     */
    private Request() {
    }

    /**
     * @param fixture a set-up to parse instead of asking the back end; empty for none.
     */
    @NonNull
    public static Mediations getMediations(@NonNull String appId, @NonNull String version, @NonNull String fixture) throws IOException {
        // An empty fixture means the back end is asked; appId and version are URL-encoded into the
        // query string.
        String response = fixture.isEmpty()
                ? read(open(URL_MEDIATIONS + "?appId=" + Uri.encode(appId) + "&version=" + Uri.encode(version), "GET", null))
                : fixture;
        try {
            return parseMediations(new JSONObject(response));
        } catch (JSONException e) {
            // Malformed JSON is wrapped, so callers handle a single checked exception type for
            // both network and parse failures.
            throw new IOException(e);
        }
    }

    /**
     * placements must be the text of a JSON object; if it is not, the error is logged and nothing
     * is sent.
     */
    public static void postPlacements(@NonNull String appId, @NonNull String placements, @NonNull String version) {
        try {
            JSONObject body = new JSONObject();
            body.put("appId", appId);
            body.put("version", version);
            // Parsed first so that it nests as an object rather than as an escaped string.
            body.put("placements", new JSONObject(placements));
            post(URL_PLACEMENTS, body.toString());
        } catch (JSONException e) {
            Logger.INSTANCE.d(e.getMessage());
        }
    }

    public static void postEvent(@NonNull String event) {
        // event must already be the complete JSON body; it is sent unchanged.
        post(URL_EVENTS, event);
    }

    /**
     * Any IOException, including a non-200 status, is logged with the URL and swallowed; the
     * response body is never read.
     */
    private static void post(@NonNull String url, @NonNull String body) {
        try {
            open(url, "POST", body).disconnect();
        } catch (IOException e) {
            Logger.INSTANCE.d(url, e.getMessage());
        }
    }

    @NonNull
    private static HttpURLConnection open(@NonNull String url, @NonNull String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(body);
            writer.close();
        }
        // Only 200 passes; other 2xx codes such as 201 or 204 also throw.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(method + " " + url + ": " + connection.getResponseCode());
        }
        return connection;
    }

    @NonNull
    private static String read(@NonNull HttpURLConnection connection) throws IOException {
        // Lines are joined with no separator, so newlines in the body are dropped; the JSON parse
        // does not need them.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        connection.disconnect();
        return builder.toString();
    }

    /**
     * Example: {"mixed":true,"banner":[{"network":3}]} yields mixed true, every rnd value 0, one
     * banner config for network 3, empty interstitial, video and rewarded lists, four empty
     * placement lists and directMode false.
     */
    @NonNull
    private static Mediations parseMediations(@NonNull JSONObject json) throws JSONException {
        // A missing rnd object becomes an empty one, so each optInt falls back to 0.
        JSONObject rnd = json.optJSONObject("rnd");
        if (rnd == null) {
            rnd = new JSONObject();
        }
        List<List<Placement>> placements = new ArrayList<>();
        JSONObject placementsJson = json.optJSONObject("placements");
        // Always adds four lists in PLACEMENT_KEYS order, each empty when the placements object or
        // its key is missing.
        for (String key : PLACEMENT_KEYS) {
            placements.add(parsePlacements(placementsJson == null ? null : placementsJson.optJSONArray(key)));
        }
        // Rnd takes video before rewardedVideo, the opposite of the placement list order, plus an
        // interVideo value that has no config list of its own.
        return new Mediations(json.optBoolean("mixed"),
                new Rnd(rnd.optInt("banner"), rnd.optInt("interstitial"), rnd.optInt("video"),
                        rnd.optInt("rewardedVideo"), rnd.optInt("interVideo")),
                parseConfigs(json.optJSONArray("banner"), MediationType.BANNER),
                parseConfigs(json.optJSONArray("interstitial"), MediationType.INTERSTITIAL),
                parseConfigs(json.optJSONArray("video"), MediationType.VIDEO),
                parseConfigs(json.optJSONArray("rewardedVideo"), MediationType.REWARDED_VIDEO),
                placements, json.optBoolean("directMode"));
    }

    /**
     * Each entry names its network id under "network" and, in a mixed interstitial list, its format
     * under "type"; every key is kept as text for the network.
     */
    @NonNull
    private static List<Config> parseConfigs(JSONArray array, @NonNull MediationType type) throws JSONException {
        List<Config> configs = new ArrayList<>();
        // A null array, meaning the key was absent, gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            HashMap<String, Object> values = new HashMap<>();
            Iterator<String> keys = entry.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are kept as their JSON text and numbers as their
                // printed form.
                values.put(key, String.valueOf(entry.get(key)));
            }
            // An entry's own type overrides the list's type; an unknown type throws and fails the
            // whole set-up.
            MediationType entryType = entry.has("type") ? typeOf(entry.getString("type")) : type;
            // A missing network throws JSONException, which getMediations turns into an
            // IOException.
            configs.add(new Config(entry.getInt("network"), entryType, values));
        }
        return configs;
    }

    @NonNull
    private static MediationType typeOf(@NonNull String key) throws JSONException {
        switch (key) {
            case "banner":
                return MediationType.BANNER;
            case "interstitial":
                return MediationType.INTERSTITIAL;
            case "video":
                return MediationType.VIDEO;
            case "rewardedVideo":
                return MediationType.REWARDED_VIDEO;
            default:
                throw new JSONException("Unknown type " + key);
        }
    }

    @NonNull
    private static List<Placement> parsePlacements(JSONArray array) throws JSONException {
        List<Placement> placements = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            List<String> campaigns = new ArrayList<>();
            JSONArray campaignsJson = entry.optJSONArray("campaigns");
            for (int j = 0; campaignsJson != null && j < campaignsJson.length(); j++) {
                campaigns.add(campaignsJson.getString(j));
            }
            placements.add(new Placement(entry.getString("name"), entry.optBoolean("active", true), campaigns));
        }
        return placements;
    }
}
