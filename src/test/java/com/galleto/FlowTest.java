/*
 * Robolectric tests of app-level flows: start-up prompts chosen by launch number or remote config,
 * links from the drawer, the back button and quitting, and fetching again on resume. The
 * launch-number tests write launch_count into preferences and relaunch, since each start
 * increments the stored count. The other tests act on the activity and check the dialogs, started
 * intents, toolbar titles or fetch timestamps.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Gravity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prompts, links, back and exit, refresh on resume. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest extends AppTestSupport {

    private void launchAsLaunchNumber(long launchNumber) {
        launch();
        // Stores one less than wanted, because the relaunch increments it; passing 3 therefore
        // makes the relaunched start the third. commit writes synchronously before the relaunch.
        activity.getPreferences().edit().putLong("launch_count", launchNumber - 1).commit();
        relaunchToTips();
    }

    @Test
    public void aNewerLiveVersionAsksToUpdate() {
        // The live version code is set to 200 in both the remote and the app config.
        backend.remoteConfig().addProperty("vcode_live", 200);
        backend.appConfig().addProperty("vcodeLive", 200);
        launchAsLaunchNumber(2);
        assertTrue(answer("Newer version is available", AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://play.google.com/store/apps/details?id=com.galleto", nextStartedIntent().getDataString());
    }

    @Test
    public void theRatingPromptComesEveryThirdLaunchAtMostThreeTimes() {
        // Launch 3 shows the rating prompt, and declining records rate_attempt 1. With
        // rate_attempt forced to 3, launch 6 shows no prompt, although it also falls on a third
        // launch.
        launchAsLaunchNumber(3);
        assertTrue(answer("please take a moment to rate it", AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, activity.getPreferences().getLong("rate_attempt", 0));
        activity.getPreferences().edit().putLong("rate_attempt", 3).commit();
        launchAsLaunchNumber(6);
        assertNull(dialogWith("please take a moment to rate it"));
    }

    @Test
    public void theRemoteMessageShowsOnceAndItsOkOpensItsTarget() {
        // The message is keyed by msg_id: once it has shown on launch 4, launch 5 with the same id
        // shows nothing.
        backend.remoteConfig().addProperty("msg_id", "promo-1");
        backend.remoteConfig().addProperty("msg_title", "News");
        backend.remoteConfig().addProperty("msg_text", "Live tips are here");
        backend.remoteConfig().addProperty("msg_target", "https://galleto-tips.test/news");
        backend.remoteConfig().addProperty("msg_ok", "Open");
        backend.remoteConfig().addProperty("msg_cancel", "Later");
        launchAsLaunchNumber(4);
        assertTrue(answer("Live tips are here", AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://galleto-tips.test/news", nextStartedIntent().getDataString());
        launchAsLaunchNumber(5);
        assertNull(dialogWith("Live tips are here"));
    }

    @Test
    public void linksOpenWebPagesAndIntentActions() {
        launchToTips();
        openScreen(R.id.moreApps);
        assertEquals("https://play.google.com/store/apps/developer?id=GalletoApps", nextStartedIntent().getDataString());

        // An apps_url starting with x: is started as an intent action instead of a web page.
        backend.remoteConfig().addProperty("apps_url", "x:android.settings.SETTINGS");
        backend.appConfig().remove("appsUrl");
        relaunchToTips();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        // A resolver entry is registered for the action, so the package manager finds an activity
        // for the intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), settings);
        openScreen(R.id.moreApps);
        assertEquals("android.settings.SETTINGS", nextStartedIntent().getAction());
    }

    @Test
    public void backClosesTheDrawerFirstGoesBackElsewhereAndAsksToQuitOnTips() {
        launchToTips();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and no quit prompt appears.
        activity.onBackPressed();
        idle();
        assertNull("the back press closes the drawer", dialogWith("Are you sure you want to quit?"));
        drawer.closeDrawer(Gravity.START, false); // the closing animation's end

        openScreen(R.id.statsSection);
        // Back from another screen returns to Tips instead of asking to quit.
        activity.onBackPressed();
        idle();
        assertEquals("Tips", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        activity.onBackPressed();
        idle();
        // The first quit prompt is declined. trapExit is set before the second is accepted, since
        // accepting ends in System.exit.
        assertTrue(answer("Are you sure you want to quit?", AlertDialog.BUTTON_NEGATIVE));
        trapExit();
        activity.onBackPressed();
        idle();
        assertTrue(answer("Are you sure you want to quit?", AlertDialog.BUTTON_POSITIVE));
        // After accepting, the progress bar shows while the quit interstitial is awaited.
        // waitForExit then runs the looper until exit is called.
        assertTrue("waits for the quit interstitial", shown(R.id.mainProgressBar));
        waitForExit();
    }

    @Test
    public void exitFromTheDrawerAndFromHomeAsksToQuit() {
        launchToTips();
        openScreen(R.id.exit);
        assertTrue(answer("Are you sure you want to quit?", AlertDialog.BUTTON_NEGATIVE));
        openScreen(R.id.homeSection);
        // The quit button is found as the last child of btn_tips's parent on the home screen.
        android.view.ViewGroup home = (android.view.ViewGroup) activity.findViewById(R.id.btn_tips).getParent();
        click(home.getChildAt(home.getChildCount() - 1));
        assertNotNull(dialogWith("Are you sure you want to quit?"));
    }

    @Test
    public void theCurrentScreenIsFetchedAgainOnResumeOnceTheIntervalHasPassed() throws Exception {
        // With a resumeMillis of 1, the 5 ms sleep lets the interval pass, so the resume fetches
        // stats again and statsFetchTimeMs grows.
        backend.appConfig().addProperty("resumeMillis", 1);
        launchToTips();
        openScreen(R.id.statsSection);
        waitUntil("stats", () -> text(R.id.won_tips).startsWith("# of Tips Won"));
        long fetchedAt = activity.statsFetchTimeMs;
        Thread.sleep(5);
        controller.pause();
        controller.resume();
        assertTrue(activity.statsFetchTimeMs > fetchedAt);
    }
}
