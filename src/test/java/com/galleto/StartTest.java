/*
 * Robolectric tests of start-up: the first-launch dialogs, the changelog after an update, and how
 * remote settings and the backend's /api/config end up in preferences. They also cover the alerts
 * shown when a fetch fails, notification setup and refreshes, and the app's share text. Most tests
 * launch the app and answer the intro dialog before checking. Tests that break a source, the
 * remoteconfig.url property or the backend, do so before launching.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, the remote settings, notifications and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * The consent dialog must not appear until the intro's neutral button is pressed. The progress
     * bar hides once the tips list has an adapter.
     */
    @Test
    public void firstLaunchShowsIntroThenConsentThenTheTipsScreen() {
        launch();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals("Tips", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(shown(R.id.mainProgressBar));
        assertNotNull(dialogWith("Welcome!"));
        assertNull(dialogWith("ads that fit your interests"));
        answer("Welcome!", AlertDialog.BUTTON_NEUTRAL);
        assertNotNull("consent asked after the intro", dialogWith("ads that fit your interests"));
        answer("ads that fit your interests", AlertDialog.BUTTON_NEGATIVE);
        waitUntil("tips", () -> tipsList().getAdapter() != null);
        assertFalse(shown(R.id.mainProgressBar));
    }

    @Test
    public void anUpdatedInstallShowsTheChangelogOnce() {
        launch();
        // A launch count of 4 with changelog_117 removed makes the next start look like an earlier
        // install not yet shown this version's notes, so the changelog appears instead of the
        // welcome dialog.
        activity.getPreferences().edit().putLong("launch_count", 4).remove("changelog_117").commit();
        controller.pause().stop().destroy();
        launch();
        assertNull(dialogWith("Welcome!"));
        assertTrue(answer("What's new in 1.1.7", AlertDialog.BUTTON_NEUTRAL));
        // A third start, after the changelog was answered, must show no changelog again.
        controller.pause().stop().destroy();
        launch();
        assertNull(dialogWith("What's new"));
    }

    /**
     * Precedence check: twitterUrl comes from /api/config, and the remote show_profit false is
     * overruled by /api/config's showProfit. The other keys keep the values the test backend
     * serves, such as version code 117.
     */
    @Test
    public void remoteSettingsAreAppliedAndTheBackendConfigOverridesThem() {
        backend.appConfig().addProperty("twitterUrl", "https://twitter.com/from_config");
        backend.remoteConfig().addProperty("show_profit", false);
        launchToTips();
        assertTrue(activity.getPreferences().getBoolean("reward_ads_enabled", false));
        assertEquals(117, activity.getPreferences().getLong("vcode_live", 0));
        assertEquals("https://instagram.com/galleto_tips", activity.getPreferences().getString("insta_url_key", null));
        assertEquals("https://twitter.com/from_config", activity.getPreferences().getString("twitter_url", null));
        assertTrue("/api/config's showProfit wins", activity.getPreferences().getBoolean("show_profit", false));
    }

    @Test
    public void failedRemoteSettingsShowAnAlertAndTipsAreStillFetched() {
        // Clearing the remoteconfig.url system property makes the remote settings fetch fail. The
        // finally block puts the saved address back for later tests in the same JVM.
        String address = System.getProperty("remoteconfig.url");
        System.clearProperty("remoteconfig.url");
        try {
            launch();
            answer("Welcome", AlertDialog.BUTTON_NEUTRAL);
            waitUntil("alert", () -> dialogWith("failed to fetch app settings") != null);
            waitUntil("tips", () -> activity.isStarted() && tipsList().getAdapter() != null);
            // Row 1, right after the Active Tips header, is the empty-state row.
            assertEquals("No active tips available.\nPlease check again later or tomorrow.",
                    ((android.widget.TextView) tipsList().getAdapter().getView(1, null, tipsList())
                            .findViewById(R.id.match_data_main)).getText().toString());
        } finally {
            System.setProperty("remoteconfig.url", address);
        }
    }

    @Test
    public void withTheBackendStoppedTheAppShowsItsFailureAlerts() {
        // With the backend stopped, both the settings alert and the connection alert are expected,
        // and the activity never reaches the started state.
        backend.stop();
        backend = null;
        launch();
        answer("Welcome", AlertDialog.BUTTON_NEUTRAL);
        waitUntil("alerts", () -> dialogWith("failed to fetch app settings") != null
                && dialogWith("make sure you are connected to the Internet") != null);
        assertFalse(activity.isStarted());
    }

    @Test
    public void notificationsChannelTopicAndANotificationIntentForcesARefresh() {
        launchToTips();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tips"));

        // A pause and resume within the refresh interval keep the last fetch time. A new intent
        // with the fromNotification extra makes the next resume fetch again.
        long fetchedAt = activity.tipsFetchTimeMs;
        controller.pause();
        controller.resume();
        assertEquals("no refresh within the interval", fetchedAt, activity.tipsFetchTimeMs);
        controller.pause();
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("fromNotification", true));
        controller.resume();
        assertTrue(activity.tipsFetchTimeMs > fetchedAt);
    }

    @Test
    public void theShareActionSendsTheAppText() throws Exception {
        launchToTips();
        assertTrue(shareText().startsWith("Free Android app: https://play.google.com/store/apps/details?id=com.galleto"));
    }
}
