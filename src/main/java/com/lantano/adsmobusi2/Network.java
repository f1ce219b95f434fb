/*
 * Talks to the ad backend over HTTP. getAds POSTs the config's parameters as a form body with an
 * Authorization header to one of two endpoints, reads the whole reply and parses its JSON into an
 * AdInfo. sendPixel fires GET requests at tracking URLs. A reply whose status is not "ok" becomes
 * an empty AdInfo, while unreadable or malformed replies surface as IOException.
 */
package com.lantano.adsmobusi2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Network {

    private static final String URL_SERVICE_SSP = "https://rtb1.adexchange.example/ssp.php?origin=med";
    private static final String URL_SERVICE_CROSS_CUSTOM = "https://mediation.adnetwork.example/api/campaign-get-assets";
    private static final String AUTH = "YOUR_AUTH_TOKEN";

    private Network() {
    }

    @NonNull
    static AdInfo getAds(@NonNull AdConfig config) throws IOException {
        final List<Pair<String, String>> params = config.get();
        AdInfo adInfo;
        if (isMock()) {
            adInfo = parseResponse(mockResponse());
        } else {
            String url ;
            // Only GENERAL configs go to the SSP endpoint; every other network kind, null
            // included, uses the asset endpoint.
            url = config.getNetwork() == NetworkType.GENERAL ?
                    URL_SERVICE_SSP : URL_SERVICE_CROSS_CUSTOM;
            HttpURLConnection urlConnection = openHttpURLConnectionPost(url, params);
            // The body is fully read and parsed before the connection is disconnected.
            adInfo = parseResponse(convertStreamToString(urlConnection.getInputStream()));
            closeHttpURLConnection(urlConnection);
        }
        return adInfo;
    }

    /**
     * Fire-and-forget: any failure is swallowed, the response body is never read, and the
     * connection is disconnected in every case.
     */
    static void sendPixel(@NonNull String pixel) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openHttpURLConnectionGet(pixel);
        } catch (Exception e) {
            // silent error
        } finally {
            closeHttpURLConnection(urlConnection);
        }
    }

    @NonNull
    private static HttpURLConnection openHttpURLConnectionGet(@NonNull String service) throws IOException {
        URL url = new URL(service);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        // Reading the response code blocks until the server answers, so the request has been sent
        // before the method returns.
        urlConnection.getResponseCode();
        return urlConnection;
    }

    @NonNull
    private static HttpURLConnection openHttpURLConnectionPost(@NonNull String service, @NonNull List<Pair<String, String>> params) throws IOException {
        URL url = new URL(service);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        makeHeaders(urlConnection);

        // The body is written and the writer closed before the response code is read, and reading
        // that code is what completes the request.
        OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
        writer.write(convertPairToPostParamString(params));
        writer.close();

        urlConnection.connect();
        urlConnection.getResponseCode();

        return urlConnection;
    }

    private static void closeHttpURLConnection(@Nullable HttpURLConnection urlConnection) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    private static void makeHeaders(@NonNull HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("Authorization", AUTH);
    }

    @NonNull
    private static String convertPairToPostParamString(List<Pair<String, String>> params) {
        StringBuilder result = new StringBuilder();
        // Example: [("a","1"), ("b","x y")] becomes "a=1&b=x%20y". An empty list gives an empty
        // string.
        boolean first = true;

        for (Pair<String, String> pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(Uri.encode(pair.first));
            result.append("=");
            result.append(Uri.encode(pair.second));
        }

        return result.toString();
    }

    @NonNull
    private static String convertStreamToString(@NonNull InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, because readLine drops
                // line endings.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            try {
                // The stream is closed whether or not reading failed, and any failure while
                // closing is ignored.
                is.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    @NonNull
    private static AdInfo parseResponse(@NonNull String response) throws IOException {
        AdInfo adInfo;
        try {
            JSONObject responseJSONObject = new JSONObject(response);
            // A missing "status" key throws here and is reported as a bad response rather than a
            // no-fill.
            if (responseJSONObject.getString("status").equalsIgnoreCase("ok")) {
                JSONArray pixelJSONArray = responseJSONObject.getJSONArray("pixel");
                String[] pixels = new String[pixelJSONArray.length()];
                for (int i = 0; i < pixelJSONArray.length(); i++) {
                    pixels[i] = pixelJSONArray.getString(i);
                }

                adInfo = new AdInfo.Builder()
                        .type(convertBackendAdTypeToAdType(responseJSONObject.getInt("format")))
                        .html(responseJSONObject.getString("html"))
                        .pixels(pixels)
                        .networkType(NetworkType.fromInteger(responseJSONObject.getInt("idn")))
                        .build();
            } else {
                // No-fill reply: logs the backend's "code" value and returns an AdInfo with every
                // field null, which isLoaded reports as not loaded.
                AdsLogger.INSTANCE.d("No fill " + responseJSONObject.getString("code"));
                adInfo = new AdInfo.Builder().build();
            }
        } catch (Exception e) {
            // Any parse failure is logged and rethrown as IOException. This covers missing keys, a
            // wrong type, and a format outside AdType's range.
            AdsLogger.INSTANCE.d("Bad response");
            throw new IOException(e);
        }
        return adInfo;
    }

    @NonNull
    private static AdType convertBackendAdTypeToAdType(int backendFormat) {
        // Backend formats are 1-based. Format 1 maps to the first declared AdType; 0, or a value
        // past the last constant, throws ArrayIndexOutOfBoundsException.
        return AdType.values()[backendFormat - 1];
    }

    private static boolean isMock() {
        return false;
    }

    @NonNull
    private static String mockResponse() {
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = Network.class.getClassLoader().getResourceAsStream("res/raw/response.fixture");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, unlike in convertStreamToString.
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Missing assets/response.fixture");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // silent exception
                }
            }
        }
    }
}
