// Stand-in for Firebase Remote Config. The Remote Config server can't be had here:
// fetchAndActivate reads a JSON object of key/values over HTTPS from the address in the system
// property "remoteconfig.url" (the backend stand-in's /remote-config), on a background thread,
// and activates them in the app's data. Unset or unreachable, the task fails. Values are read as
// activated, else as the defaults, else ""/0/false. It fetches on every call, whatever the
// minimum fetch interval of the settings.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String PREFS = "firebase_remote_config";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Applies at once and returns a finished task; the real SDK writes the defaults in the
     * background.
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultConfigs) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultConfigs.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        final String address = System.getProperty("remoteconfig.url");
        if (address == null || address.trim().isEmpty()) {
            return Tasks.forException(new IOException("remote config server not set"));
        }
        final SharedPreferences prefs = prefs();
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject values = fetch(address);
                    SharedPreferences.Editor editor = prefs.edit().clear();
                    for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                        JsonElement value = entry.getValue();
                        editor.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                    editor.commit();
                    // Always true on success, whereas the real fetchAndActivate gives false when
                    // the fetched values were already active.
                    source.setResult(true);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    private static JsonObject fetch(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("remote config answered " + conn.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } finally {
            conn.disconnect();
        }
    }

    private String getValue(String key) {
        String value = prefs().getString(key, null);
        if (value == null) {
            synchronized (this) {
                value = defaults.get(key);
            }
        }
        return value;
    }

    public String getString(String key) {
        String value = getValue(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = getValue(key);
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        // Only "true" in any case and "1" count as true here; the real getBoolean also accepts t,
        // yes, y and on, ignoring case.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
