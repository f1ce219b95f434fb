// Stand-in for the mediation back end and the studio's ad server, which are not available here.
// It serves HTTPS on 127.0.0.1:443; the JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and
// trusts it through the key store the build makes at run time (target/standin.jks).
package com.lantano.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    private static final String KEY_STORE = System.getProperty("javax.net.ssl.trustStore", "target/standin.jks");
    private static final char[] PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
    private static final String NO_FILL = "{\"status\":\"nofill\",\"code\":\"204\"}";

    /** Every request received, as "METHOD path?query body", oldest first. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private static HttpsServer server;
    private static volatile File setup;
    private static volatile File ads;

    private BackendStandIn() {
    }

    /**
     * Starts the stand-in, or, while it runs, serves the given files from now on.
     *
     * @param setupFile the mediation set-up to serve, or null to answer it with 503.
     * @param adsFile   the ad server's answer, or null for no fill.
     */
    public static synchronized void start(File setupFile, File adsFile) throws Exception {
        setup = setupFile;
        ads = adsFile;
        REQUESTS.clear();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
                REQUESTS.add(line);
                System.out.println("standin: " + line);
                int status = 200;
                String answer = "{}";
                if (path.equals("/api/mediations")) {
                    if (setup == null) {
                        status = 503;
                    } else {
                        answer = read(setup);
                    }
                } else if (path.equals("/ssp.php") || path.equals("/api/campaign-get-assets")) {
                    answer = ad(ads, body);
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // No kept-alive connection outlives a stop and a start of the stand-in.
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        REQUESTS.clear();
    }

    /**
     * The first ad of the file (one ad or an array of ads) of the asked format whose "idn" is the
     * asked network (1001, the SSP, when none is asked), or no fill.
     */
    private static String ad(File ads, String body) throws IOException {
        if (ads == null || !ads.isFile()) {
            return NO_FILL;
        }
        Map<String, String> params = new HashMap<>();
        for (String param : body.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        String network = params.containsKey("idnetwork") ? params.get("idnetwork") : "1001";
        try {
            String text = read(ads).trim();
            JSONArray list = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < list.length(); i++) {
                JSONObject ad = list.getJSONObject(i);
                if (ad.optString("format").equals(params.get("format")) && ad.optString("idn").equals(network)) {
                    return ad.toString();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return NO_FILL;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java ... com.lantano.standin.BackendStandIn setup.json [ads.json] */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? new File(args[1]) : null);
    }
}
