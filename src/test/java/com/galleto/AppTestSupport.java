/*
 * Base class for the Robolectric tests. It starts one backend per JVM, snapshots the backend's
 * remote config, app config, challenge and stats data before each test, and writes the snapshots
 * back afterwards, so a test's edits to them do not carry into the next. Helpers launch
 * MainActivity, answer dialogs by their message text, open drawer screens and read views, each
 * running the main looper after acting so that posted work has run. waitUntil and waitForExit poll
 * the looper within a real 30-second limit, and trapExit turns System.exit into an exception until
 * the test ends.
 */
package com.galleto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.PicksBackend;

/** Starts the app as its users do, against the backend stand-in, and reads what it shows. */
public abstract class AppTestSupport {

    /**
     * Static so that one backend serves every test in the JVM. It is started only while null, and
     * AppStart stops it and sets it back to null.
     */
    static PicksBackend backend;
    private JsonObject remoteSnapshot;
    private JsonObject configSnapshot;
    private JsonArray challengeSnapshot;
    private JsonArray statsSnapshot;
    private SecurityManager securityManager;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = PicksBackend.start();
        }
        // Deep copies, so the test's later edits to the live objects leave the snapshots
        // unchanged.
        remoteSnapshot = backend.remoteConfig().deepCopy();
        configSnapshot = backend.appConfig().deepCopy();
        challengeSnapshot = backend.challenge().deepCopy();
        statsSnapshot = backend.stats().deepCopy();
        BillingClient.reset();
    }

    @After
    public void restoreBackend() {
        // The security manager from trapExit is removed first, even when the backend is null, so
        // System.exit behaves normally after the test.
        if (securityManager != null) {
            System.setSecurityManager(null);
            securityManager = null;
        }
        // The backend is null after a test has stopped and cleared it, and there is then nothing
        // to restore.
        if (backend == null) {
            return;
        }
        restore(backend.remoteConfig(), remoteSnapshot);
        restore(backend.appConfig(), configSnapshot);
        restore(backend.challenge(), challengeSnapshot);
        restore(backend.stats(), statsSnapshot);
    }

    private static void restore(JsonObject target, JsonObject snapshot) {
        // Keys are copied to an array first, so the removals don't change the set being iterated.
        // The same object is refilled rather than replaced, so whoever holds it sees the restored
        // data.
        for (String key : target.keySet().toArray(new String[0])) {
            target.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : snapshot.entrySet()) {
            target.add(e.getKey(), e.getValue());
        }
    }

    private static void restore(JsonArray target, JsonArray snapshot) {
        // Emptied in place from the front and then refilled from the snapshot, so the same array
        // object stays in use.
        while (target.size() > 0) {
            target.remove(0);
        }
        target.addAll(snapshot);
    }

    /** Launches MainActivity; the first-start dialogs are left open. */
    MainActivity launch() {
        // setup runs the activity through its create, start and resume steps before the looper is
        // idled.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches, answers the intro / changelog and consent dialogs, and waits for the tips. */
    MainActivity launchToTips() {
        launch();
        // Each answer is skipped when its dialog isn't showing, so the same sequence works on a
        // first start and on a relaunch where some dialogs don't appear.
        answer("Welcome", AlertDialog.BUTTON_NEUTRAL);
        answer("What's new", AlertDialog.BUTTON_NEUTRAL);
        answer("ads that fit your interests", AlertDialog.BUTTON_NEGATIVE);
        // The list and its adapter may not exist right after the dialogs close, so the condition
        // is polled rather than checked once.
        waitUntil("tips shown", () -> activity.isStarted() && tipsList() != null && tipsList().getAdapter() != null);
        return activity;
    }

    /** Closes the running activity and launches the app again. */
    MainActivity relaunchToTips() {
        // The current activity is paused, stopped and destroyed before a new launch replaces
        // controller and activity.
        controller.pause().stop().destroy();
        return launchToTips();
    }

    ListView tipsList() {
        return activity.findViewById(R.id.list_tips);
    }

    /** The list row of the tip with that match title (headers count as rows). */
    View tipRow(String match) {
        ListView list = tipsList();
        // A fresh view is built for every position. Header rows have no title view, so a null
        // title is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.match_data_main);
            if (title != null && title.getText().toString().equals(match)) {
                return row;
            }
        }
        // When no row matches, the test fails instead of getting null.
        throw new AssertionError("no row " + match);
    }

    void openScreen(int menuId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action as a tap would, without opening the drawer.
        navigationView.getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    boolean shown(int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void waitUntil(String what, BooleanSupplier condition) {
        // Uses the real clock: it idles the looper and checks the condition every 10 ms for up to
        // 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** The alert of the running activity that shows and whose message contains the text, or null. */
    AlertDialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing alerts whose context unwraps to the current activity count, so dialogs
            // left over from an activity destroyed by a relaunch are ignored.
            if (dialog instanceof AlertDialog && dialog.isShowing() && activityOf(dialog) == activity) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(text)) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    private static android.content.Context activityOf(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until it reaches MainActivity or a context that is not a
        // wrapper.
        while (context instanceof android.content.ContextWrapper && !(context instanceof MainActivity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Clicks a button of the dialog with the text, if it shows. */
    boolean answer(String text, int button) {
        AlertDialog dialog = dialogWith(text);
        if (dialog == null) {
            return false;
        }
        // AlertDialog.getButton returns null for a button the dialog lacks, so asking for a
        // missing button throws here.
        dialog.getButton(button).performClick();
        idle();
        return true;
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    /** The text the toolbar's share action would send now. */
    String shareText() throws Exception {
        // Reads the private _shareIntent field by reflection. The result is null when no share
        // intent has been set yet.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("_shareIntent");
        field.setAccessible(true);
        Intent intent = (Intent) field.get(activity);
        return intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    Intent nextStartedIntent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** System.exit throws ExitTrapped instead of ending the test JVM, until the test ends. */
    @SuppressWarnings("removal")
    void trapExit() {
        // checkPermission allows everything, so exit is the only thing blocked.
        securityManager = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown from inside System.exit, on the thread that called it.
                throw new ExitTrapped();
            }
        };
        System.setSecurityManager(securityManager);
    }

    static class ExitTrapped extends SecurityException {
    }

    /** Runs the main looper until the app calls System.exit. */
    void waitForExit() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                idle();
                Thread.sleep(10);
            } catch (RuntimeException e) {
                // The exception may arrive wrapped, so the cause chain is searched for
                // ExitTrapped. Any other failure is rethrown.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof ExitTrapped) {
                        return;
                    }
                }
                throw e;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the app did not exit");
    }
}
