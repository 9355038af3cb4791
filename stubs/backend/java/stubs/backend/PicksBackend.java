// Stand-in for the picks backend and for the Remote Config server, which can't be reached here.
// One small HTTPS server (JDK com.sun.net.httpserver) serving, from the JSON files in stubs/data:
//   HEAD/GET /            the current time in its Date header (the app asks https://google.com)
//   GET  /remote-config   the remote settings; api_endpoint and api_creds encoded under cx_key
//   POST /auth/login      {"username","password"} -> {"token"}, 401 for wrong credentials
//   GET  /api/picks, /api/challenge, /api/stats, /api/config   Bearer token, else 401
// Pick dates are minutes relative to the moment they are served (or a given date text); each
// pick's tip and odds are encoded under enc_key + "-" + id, as network/DesStringCipher decodes them.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves a fixed set of JSON documents over HTTPS on the loopback address so that the app can run
 * against them. The constructor reads five JSON files, builds a TLS context from a PKCS12 keystore
 * and starts the server, whose single context sends every request through handle. Login hands out
 * random tokens kept in a shared set, and the /api/ routes accept only a bearer token found in it.
 * Each answer is rebuilt from the stored objects per request: settings and picks are copied with
 * their secret fields DES-encoded, and stats get month bounds from the current UTC time. Tests
 * reach the live objects through the accessors and may change them, or revoke tokens, between
 * requests.
 */
public class PicksBackend {

    private final HttpsServer server;
    private final JsonObject remoteConfig;
    private final JsonObject appConfig;
    private final JsonArray picks;
    private final JsonArray challenge;
    private final JsonArray stats;
    /**
     * Concurrent set because revokeTokens runs on the test's thread while the server's thread adds
     * and checks tokens.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /**
     * All data is read before the server starts, so no request can see a field that is not set
     * yet; a missing or malformed file makes the constructor throw.
     */
    private PicksBackend(int port, Path dataDir, Path keyStore) throws Exception {
        remoteConfig = read(dataDir.resolve("remote-config.json")).getAsJsonObject();
        appConfig = read(dataDir.resolve("config.json")).getAsJsonObject();
        picks = read(dataDir.resolve("picks.json")).getAsJsonArray();
        challenge = read(dataDir.resolve("challenge.json")).getAsJsonArray();
        stats = read(dataDir.resolve("stats.json")).getAsJsonArray();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        // Null trust managers and random source make the context use the JSSE defaults; only the
        // server's own key material comes from the keystore.
        ssl.init(kmf.getKeyManagers(), null, null);
        initTlsWithoutConscrypt(ssl);

        // Binds to loopback only, with a backlog of 16 pending connections.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        // No executor is set, so the server handles requests on its own dispatcher thread.
        server.start();
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's security providers, and the JDK's TLS
     * classes fail to initialise on its EC parameters: they are initialised once without it.
     */
    private static void initTlsWithoutConscrypt(SSLContext ssl) {
        // The array is a copy, so removing Conscrypt inside the loop does not disturb the indexes
        // being walked.
        java.security.Provider[] providers = java.security.Security.getProviders();
        int position = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                position = i;
                java.security.Security.removeProvider("Conscrypt");
            }
        }
        try {
            // Creating an engine forces the JDK's TLS classes to initialise while Conscrypt is
            // absent.
            ssl.createSSLEngine();
        } finally {
            if (position >= 0) {
                // insertProviderAt counts from 1, so position + 1 puts Conscrypt back where it
                // was; the finally block restores it even if engine creation throws.
                java.security.Security.insertProviderAt(providers[position], position + 1);
            }
        }
    }

    /** Starts the server on the port, data folder and keystore that the system properties name. */
    public static PicksBackend start() throws Exception {
        // Defaults apply when the properties are unset: port 443, data from stubs/data and the
        // keystore at target/backend.jks.
        return new PicksBackend(Integer.getInteger("backend.port", 443),
                Paths.get(System.getProperty("backend.data", "stubs/data")),
                Paths.get(System.getProperty("backend.keystore", "target/backend.jks")));
    }

    public void stop() {
        // A delay of 0 closes the listener at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The remote settings as served (a test may change them). */
    public JsonObject remoteConfig() {
        // The live object, not a copy: login and servedRemoteConfig read it on every request, so a
        // test's change shows up at the next request.
        return remoteConfig;
    }

    /** The /api/config values as served (a test may change them). */
    public JsonObject appConfig() {
        return appConfig;
    }

    /** The challenge picks as served (a test may change them). */
    public JsonArray challenge() {
        return challenge;
    }

    /** The monthly stats as served (a test may change them). */
    public JsonArray stats() {
        return stats;
    }

    /** Every token handed out so far stops being accepted. */
    public void revokeTokens() {
        // Clients must log in again; until then every /api/ request gets 401.
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            // Any method on / gets an empty 200, so both HEAD and GET work.
            if (path.equals("/")) {
                send(ex, 200, null);
            } else if (path.equals("/remote-config") && method.equals("GET")) {
                send(ex, 200, servedRemoteConfig());
            } else if (path.equals("/auth/login") && method.equals("POST")) {
                login(ex);
            } else if (path.startsWith("/api/") && method.equals("GET")) {
                // A missing or malformed Authorization header gives an empty string, which is
                // never in the set because tokens are UUIDs.
                if (!tokens.contains(bearer(ex))) {
                    send(ex, 401, error("invalid token"));
                } else if (path.equals("/api/picks")) {
                    send(ex, 200, servedPicks(picks));
                } else if (path.equals("/api/challenge")) {
                    send(ex, 200, servedPicks(challenge));
                } else if (path.equals("/api/stats")) {
                    send(ex, 200, servedStats());
                } else if (path.equals("/api/config")) {
                    send(ex, 200, appConfig);
                } else {
                    send(ex, 404, error("not found"));
                }
            } else {
                send(ex, 404, error("not found"));
            }
        } catch (Exception e) {
            // Any exception on the way, such as a pick without an id or api_creds without a colon,
            // ends as a 500 with its message; String.valueOf turns a null message into "null".
            send(ex, 500, error(String.valueOf(e.getMessage())));
        } finally {
            // Closing in finally ends every exchange, including those that already sent their
            // answer.
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject body;
        try (InputStreamReader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            // Input that is not a JSON object, including an empty body, throws a RuntimeException
            // here and becomes 400.
            body = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, error("bad request"));
            return;
        }
        // Split with limit 2, so only the first colon separates: "user:pa:ss" gives user and
        // "pa:ss". The credentials are read per call, so a test's change to api_creds applies to
        // the next login.
        String[] creds = remoteConfig.get("api_creds").getAsString().split(":", 2);
        if (body.has("username") && body.has("password")
                && creds[0].equals(body.get("username").getAsString())
                && creds[1].equals(body.get("password").getAsString())) {
            // Each successful login adds a new token; earlier ones stay valid until revokeTokens.
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            send(ex, 200, answer);
        } else {
            send(ex, 401, error("wrong credentials"));
        }
    }

    private JsonObject servedRemoteConfig() throws Exception {
        // Copies first so that the stored clear values stay readable for login and for the next
        // request.
        JsonObject served = remoteConfig.deepCopy();
        String cxKey = remoteConfig.get("cx_key").getAsString();
        served.addProperty("api_endpoint", encode(cxKey, remoteConfig.get("api_endpoint").getAsString()));
        served.addProperty("api_creds", encode(cxKey, remoteConfig.get("api_creds").getAsString()));
        return served;
    }

    private JsonArray servedPicks(JsonArray source) throws Exception {
        String encKey = remoteConfig.get("enc_key").getAsString();
        long now = System.currentTimeMillis();
        JsonArray served = new JsonArray();
        for (JsonElement element : source) {
            // Copying keeps "minutes" in the source, so every request dates picks afresh from the
            // current time.
            JsonObject pick = element.getAsJsonObject().deepCopy();
            String id = pick.get("id").getAsString();
            if (pick.has("minutes")) {
                // For example, minutes = -90 gives a date 90 minutes before the request, in UTC. A
                // pick without minutes keeps its own date text.
                pick.addProperty("date", iso(now + pick.remove("minutes").getAsLong() * 60000L));
            }
            // The key differs per pick: with enc_key "k" and id "7", both tip and odds are encoded
            // under "k-7".
            pick.addProperty("tip", encode(encKey + "-" + id, pick.get("tip").getAsString()));
            pick.addProperty("odds", encode(encKey + "-" + id, pick.get("odds").getAsString()));
            served.add(pick);
        }
        return served;
    }

    private JsonArray servedStats() {
        JsonArray served = new JsonArray();
        for (JsonElement element : stats) {
            JsonObject month = element.getAsJsonObject().deepCopy();
            int monthsAgo = month.remove("monthsAgo").getAsInt();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The day is set to 1 before months are subtracted, so a day such as 31 can't roll
            // over into the next month. Milliseconds are not cleared, but iso drops them.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // For example, monthsAgo 1 during March gives start February 1 00:00:00Z and a period
            // of "February" followed by the year.
            cal.add(Calendar.MONTH, -monthsAgo);
            month.addProperty("start", iso(cal.getTimeInMillis()));
            month.addProperty("period", new SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.getTime()));
            cal.add(Calendar.MONTH, 1);
            // One second before the first moment of the next month, so end is the last day at
            // 23:59:59Z.
            month.addProperty("end", iso(cal.getTimeInMillis() - 1000));
            served.add(month);
        }
        return served;
    }

    /** The inverse of DesStringCipher.decrypt: DES under the key that its encodeKey derives. */
    public static String encode(String key, String clearText) throws Exception {
        // Each character becomes its value minus 'a' plus 7, appended as a decimal int. For key
        // "x-1" the reversed "1-x" gives -41, -45 and 30, so the derived text is "-41-4530".
        StringBuilder derived = new StringBuilder();
        String reversed = new StringBuilder(key.toLowerCase()).reverse().toString();
        for (int i = 0; i < reversed.length(); i++) {
            derived.append(reversed.charAt(i) - 'a' + 7);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES", "SunJCE")
                .generateSecret(new DESKeySpec(derived.toString().getBytes(StandardCharsets.UTF_8))));
        // PKCS5 padding makes the cipher text a multiple of 8 bytes before Base64.
        return Base64.getEncoder().encodeToString(cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8)));
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // The 7 is the length of "Bearer ", which is stripped along with any surrounding spaces.
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        // Length -1 tells the server there is no body, which a HEAD answer must not carry.
        if (body == null || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // The length is the UTF-8 byte count, not the character count, so non-ASCII text gets a
        // correct Content-Length.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        start();
        // The port is read again from the property, with the same default as start.
        System.out.println("picks backend stand-in listening on https://127.0.0.1:" + Integer.getInteger("backend.port", 443));
    }
}
