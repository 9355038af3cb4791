/*
 * Talks to a JSON HTTPS API whose host and login credentials are held encrypted and decrypted
 * through DesStringCipher each time they are needed. The three-argument constructor logs in at
 * once and keeps the returned bearer token, which applyHeaders adds to every request while it is
 * non-blank; a GET answered with 401 or 403 logs in again and retries once. The public fetch
 * methods turn responses into DTO lists or a config object and return an empty list or null
 * instead of throwing. fetchServerDate separately reads the current time from a public site's Date
 * header.
 */
package com.galleto.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galleto.dto.ConfigDto;
import com.galleto.dto.XPickEntity;
import com.galleto.dto.XStatsEntity;
import com.galleto.utils.AppUtils;
import com.galleto.utils.PRNGFixes;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

public class PicksApiClient {

    private final String cipherKey;
    private final String host;
    private final String credentials;
    /**
     * Not final because getJson replaces it after a rejected request; an empty string means the
     * login failed.
     */
    private String token;


    /**
     * Leaves host, key and credentials null and performs no login; the API fetch methods on such
     * an instance fail inside their try blocks and return an empty list or null, while
     * fetchServerDate still works.
     */
    public PicksApiClient() {
        host = null;
        credentials = null;
        cipherKey = null;
    }

    public PicksApiClient(String cipherKey, String credentials, String host) {
        PRNGFixes.apply();
        this.cipherKey = cipherKey;
        this.host = host;
        this.credentials = credentials;
        // Login runs synchronously in the constructor, so creating this object performs a blocking
        // network request.
        this.token = fetchToken();
    }

    private String fetchToken() {
        String decodedCreds = DesStringCipher.create(cipherKey).decrypt(credentials);
        // The decrypted text is split on ':' into user name and password, e.g. "u:p" gives user
        // "u" and password "p"; fewer than two parts means an empty token is returned without
        // contacting the server.
        String[] arr = decodedCreds.split(":");
        if (arr.length < 2) {
            Log.e("top_picks", "Auth error");
            return "";
        } else {
            JsonObject loginPayload = new JsonObject();
            loginPayload.addProperty("username", arr[0]);
            loginPayload.addProperty("password", arr[1]);

            // Only the host name is stored encrypted; the scheme and path are added around it
            // here.
            String url_auth = "https://" + DesStringCipher.create(cipherKey).decrypt(host) + "/auth/login";
            JsonElement authResult = postJson(url_auth, loginPayload);
            JsonObject auth_response = authResult == null ? null : authResult.getAsJsonObject();
            // A null result from postJson or a response without a "token" field gives an empty
            // token.
            return auth_response != null
                    && auth_response.has("token")
                    ? auth_response.get("token").getAsString()
                    : "";
        }
    }

    /**
     * Returns the parsed body of a 200 response; any other status, or any exception while
     * connecting, reading or parsing, gives null. Callers pass relogin as true to allow the single
     * retry.
     */
    private JsonElement getJson(String requestUrl, boolean relogin) {
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            applyHeaders(conn);
            conn.setRequestMethod("GET");
            conn.connect();

            StringBuilder builder = new StringBuilder();
            int httpCode = conn.getResponseCode();
            // Logs in again and retries the same URL once; a second 401 or 403 gives null.
            if ((httpCode == 401 || httpCode == 403) && relogin) {
                this.token = fetchToken();
                return getJson(requestUrl, false);
            } else if (HttpURLConnection.HTTP_OK == httpCode) {
                String resp;
                // Lines are rejoined with '\n' before parsing, so the body reaches the parser
                // whole.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                while ((resp = in.readLine()) != null) {
                    builder.append(resp).append("\n");
                }
                in.close();
                return new JsonParser().parse(builder.toString());
            }
        } catch (Exception e) {
            // fall through
        }
        return null;
    }

    private JsonElement postJson(String requestUrl, JsonObject payload) {
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            applyHeaders(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();
            // A null payload sends the POST with an empty body.
            if (payload != null) {
                byte[] bytes = payload.toString().getBytes("UTF-8");
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(bytes);
                os.flush();
                os.close();
            }
            StringBuilder builder = new StringBuilder();
            int httpCode = conn.getResponseCode();
            // Unlike getJson, a 401 or 403 is not retried here, so a rejected login simply yields
            // null.
            if (HttpURLConnection.HTTP_OK == httpCode) {
                String resp;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                while ((resp = in.readLine()) != null) {
                    builder.append(resp).append("\n");
                }
                in.close();
                return new JsonParser().parse(builder.toString().trim());
            }
        } catch (Exception ignored) {
            // fall through
        }
        return null;
    }

    private void applyHeaders(HttpURLConnection conn) {
        // No Authorization header is sent while the token is null or blank, as during the first
        // login from the constructor.
        if(token!=null && token.trim().length() > 0) conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        // Connect and read each time out after 21 seconds. Redirects are not followed, so a 3xx
        // answer arrives as a non-200 status and the caller gets null.
        conn.setConnectTimeout(21000);
        conn.setReadTimeout(21000);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Connection", "close");
    }

    public List<XPickEntity> getChallenges() {
        List<XPickEntity> challenges = new ArrayList<>();
        try {
            JsonElement res = getJson("https://" + DesStringCipher.create(cipherKey).decrypt(host) + "/api/challenge", true);
            if (res != null && res.isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement pickElem : res.getAsJsonArray()) {
                    XPickEntity pick = gson.fromJson(pickElem, XPickEntity.class);
                    // When the raw date text contains "PM" but the parsed hour is before noon, 12
                    // hours are added, e.g. a date parsed as 03:15 becomes 15:15; hours of 12 or
                    // later are left unchanged.
                    if (pickElem.getAsJsonObject().get("date").getAsString().contains("PM")) {
                        DateTime ldt = new DateTime(pick.getDate());
                        int hour = ldt.getHourOfDay();
                        if (hour < 12) {
                            hour += 12;
                            pick.setDate(ldt.withHourOfDay(hour).toDate());
                        }
                    }
                    challenges.add(pick);
                }
                // Challenges are sorted by date ascending, earliest first. An exception partway
                // through the loop or sort returns the items added so far.
                Collections.sort(challenges, new Comparator<XPickEntity>() {
                    @Override
                    public int compare(XPickEntity o1, XPickEntity o2) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });
            }
        } catch (Exception e) {
            // ignored
        }
        return challenges;
    }

    /**
     * Returns null on any failure or when the response is not a JSON object.
     */
    public ConfigDto getConfig(){
        try {
            JsonElement res = getJson("https://" + DesStringCipher.create(cipherKey).decrypt(host) + "/api/config", true);
            if (res != null && res.isJsonObject()) {
                Gson gson = new Gson();
                return gson.fromJson(res.getAsJsonObject(), ConfigDto.class);
            }
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    /**
     * Gets the current time from a HEAD request's Date header, independent of the device clock.
     * The first header key that AppUtils.isSameText matches with "DATE" decides the result; no
     * match or any error gives null, and errors are logged.
     */
    public Date fetchServerDate() {
        try {
            URL obj = new URL("https://google.com");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("HEAD");
            con.setConnectTimeout(21000);
            con.setReadTimeout(21000);
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("User-agent", "spider");
            con.connect();
            Map<String, List<String>> headerFields = con.getHeaderFields();
            for (String key : headerFields.keySet()) {
                if (AppUtils.isSameText(key, "DATE")) {
                    Date date = null;
                    List<String> list = headerFields.get(key);
                    if (null != list && !list.isEmpty()) {
                        String dateStr = list.get(0);
                        // Only the first value is parsed, with a US-locale pattern; an empty value
                        // list returns null without looking at other headers.
                        date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US).parse(dateStr);
                    }
                    return date;
                }
            }
        } catch (Exception e) {
            Log.e("top_picks", "error fetching date", e);
        }
        return null;
    }

    /**
     * Applies the same "PM" hour correction as getChallenges, but keeps the server's order without
     * sorting; a failure partway returns the picks added so far.
     */
    public List<XPickEntity> getPicks() {
        List<XPickEntity> picks = new ArrayList<>();
        try {
            JsonElement res = getJson("https://" + DesStringCipher.create(cipherKey).decrypt(host) + "/api/picks", true);
            if (res != null && res.isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement pickElem : res.getAsJsonArray()) {
                    XPickEntity xPick = gson.fromJson(pickElem, XPickEntity.class);
                    if (pickElem.getAsJsonObject().get("date").getAsString().contains("PM")) {
                        DateTime ldt = new DateTime(xPick.getDate());
                        int hour = ldt.getHourOfDay();
                        if (hour < 12) {
                            hour += 12;
                            xPick.setDate(ldt.withHourOfDay(hour).toDate());
                        }
                    }
                    picks.add(xPick);
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return picks;
    }

    /**
     * Stats are returned sorted by start, newest first; an empty list means the request failed or
     * the server sent no array.
     */
    public List<XStatsEntity> getStats() {
        List<XStatsEntity> stats = new ArrayList<>();
        try {
            JsonElement res = getJson("https://" + DesStringCipher.create(cipherKey).decrypt(host) + "/api/stats", true);
            if (res != null && res.isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement statsElem : res.getAsJsonArray()) {
                    XStatsEntity xStats = gson.fromJson(statsElem, XStatsEntity.class);
                    stats.add(xStats);
                }
                Collections.sort(stats, new Comparator<XStatsEntity>() {
                    @Override
                    public int compare(XStatsEntity o1, XStatsEntity o2) {
                        // Comparing o2 to o1 reverses the natural order, giving the descending
                        // sort.
                        return o2.getStart().compareTo(o1.getStart());
                    }
                });
            }
        } catch (Exception e) {
            // ignored
        }
        return stats;
    }
}
