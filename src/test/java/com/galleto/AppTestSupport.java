package com.galleto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.PicksBackend;

/** Starts the app as its users do, against the backend stand-in, and reads what it shows. */
public abstract class AppTestSupport {

    static PicksBackend backend;
    private JsonObject remoteSnapshot;
    private JsonObject configSnapshot;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = PicksBackend.start();
        }
        remoteSnapshot = backend.remoteConfig().deepCopy();
        configSnapshot = backend.appConfig().deepCopy();
        BillingClient.reset();
    }

    @After
    public void restoreBackend() {
        if (backend == null) {
            return;
        }
        restore(backend.remoteConfig(), remoteSnapshot);
        restore(backend.appConfig(), configSnapshot);
    }

    private static void restore(JsonObject target, JsonObject snapshot) {
        for (String key : target.keySet().toArray(new String[0])) {
            target.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : snapshot.entrySet()) {
            target.add(e.getKey(), e.getValue());
        }
    }

    /** Launches MainActivity; the first-start dialogs are left open. */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches and answers the intro / changelog and consent dialogs, then waits for the tips. */
    MainActivity launchToTips() {
        launch();
        answer("Welcome", AlertDialog.BUTTON_NEUTRAL);
        answer("What's new", AlertDialog.BUTTON_NEUTRAL);
        answer("ads that fit your interests", AlertDialog.BUTTON_NEGATIVE);
        waitUntil("tips shown", () -> activity.isStarted() && tipsList() != null && tipsList().getAdapter() != null);
        return activity;
    }

    ListView tipsList() {
        return activity.findViewById(R.id.list_tips);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown.append(dialog.isShowing() ? "\n[showing] " : "\n[closed] ")
                    .append(message == null ? dialog : message.getText());
        }
        fail("timed out waiting for: " + what + "; dialogs:" + shown);
    }

    /** The showing alert whose message contains the text, or null. */
    AlertDialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(text)) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /** Clicks a button of the dialog with the text, if it shows. */
    boolean answer(String text, int button) {
        AlertDialog dialog = dialogWith(text);
        if (dialog == null) {
            return false;
        }
        dialog.getButton(button).performClick();
        idle();
        return true;
    }

    void click(View view) {
        view.performClick();
        idle();
    }
}
