/*
 * Robolectric tests for the streak challenge, statistics, app info, home and settings screens.
 * Each test starts at the tips screen through launchToTips and moves between screens with
 * openScreen. Tests that need loaded data wait on a text condition first, so they read a screen
 * only after its data is shown. Backend JSON (challenge, stats, remoteConfig, appConfig) is edited
 * in one of two ways: before launch, to shape what the app fetches, or after it, followed by a
 * fetch...IfNeeded(true) call so the screen reloads a shorter list. Navigation is checked by
 * clicking the prev/next buttons and reading the texts, button visibility and the latest toast.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Streak Challenge, Statistics, App Info, Home and Settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * Waits for the status line specifically, so every challenge assertion runs after the
     * challenge list has been put on screen.
     */
    private void openChallenge() {
        launchToTips();
        openScreen(R.id.challengeSection);
        waitUntil("challenge", () -> text(R.id.ch_status).startsWith("Status:"));
    }

    /**
     * Expected layout, traced from the clicks. The newest position is Streak #2, Game #3. Back
     * gives Game #2 (WON), and back again jumps straight to Game #1, past a void game. One more
     * back crosses into Streak #1 at its last game, Game #3 (LOST), and two more reach Streak #1,
     * Game #1, the oldest position.
     */
    @Test
    public void theChallengeIsBuiltIntoStreaksNewestFirstAndALockedGameIsRevealedByVideo() throws Exception {
        openChallenge();
        assertEquals("Streak #2", text(R.id.challenge_num));
        assertEquals("Game #3", text(R.id.pick_num));
        assertEquals("Best Streak: 2 games", text(R.id.ch_top_record));
        // The open upcoming game starts locked: its reveal button is shown and its tip line is
        // hidden.
        assertTrue("open upcoming game is locked", shown(R.id.btn_reveal));
        assertFalse(shown(R.id.ch_tip));
        assertTrue(shareText().startsWith("Volley Brno - Zenit Kazan\nTip: Zenit Kazan to win\n"));

        click(activity.findViewById(R.id.btn_prevX));
        assertEquals("Game #2", text(R.id.pick_num));
        assertEquals("Tip: Both teams to score", text(R.id.ch_tip));
        assertEquals("Result: 1:1 (HT 0:1)", text(R.id.ch_score));
        assertEquals("Status: WON", text(R.id.ch_status));
        click(activity.findViewById(R.id.btn_prevX));
        assertEquals("the void game is skipped", "Game #1", text(R.id.pick_num));
        click(activity.findViewById(R.id.btn_prevX));
        assertEquals("Streak #1", text(R.id.challenge_num));
        assertEquals("Game #3", text(R.id.pick_num));
        assertEquals("Status: LOST", text(R.id.ch_status));
        click(activity.findViewById(R.id.btn_prevX));
        click(activity.findViewById(R.id.btn_prevX));
        assertEquals("Game #1", text(R.id.pick_num));
        assertFalse(shown(R.id.btn_prevX));
        // At the oldest position the previous button is hidden, yet a click on it still gets a
        // toast instead of moving.
        click(activity.findViewById(R.id.btn_prevX));
        assertEquals("Not available at this time", ShadowToast.getTextOfLatestToast());
        // Five forward steps go from Streak #1, Game #1 through Games #2 and #3, then through
        // Streak #2's Games #1 and #2 to #3, the newest position, so the next button ends up
        // hidden.
        for (int i = 0; i < 5; i++) {
            click(activity.findViewById(R.id.btn_nextX));
        }
        assertFalse(shown(R.id.btn_nextX));

        // The test expects the first reveal to fail with the ad toast and leave the tip hidden.
        // The second reveal shows the tip and adds the game id c207 to the unlocked_ids_streak
        // preference set.
        click(activity.findViewById(R.id.btn_reveal));
        waitUntil("first try", () -> "Failed to load ad, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(R.id.ch_tip));
        click(activity.findViewById(R.id.btn_reveal));
        waitUntil("revealed", () -> shown(R.id.ch_tip));
        assertTrue(activity.getPreferences().getStringSet("unlocked_ids_streak", null).contains("c207"));

        // From Streak #2, Game #3, two back steps reach Game #1 of that streak. The backend list
        // is then cut to one entry and refetched with true, and the screen must fall back to
        // Streak #1, Game #1 rather than keep a position the new list lacks.
        click(activity.findViewById(R.id.btn_prevX));
        click(activity.findViewById(R.id.btn_prevX));
        while (backend.challenge().size() > 1) {
            backend.challenge().remove(0);
        }
        activity.fetchChallengeIfNeeded(true);
        waitUntil("a shorter list after a refresh", () -> text(R.id.challenge_num).equals("Streak #1"));
        assertEquals("Game #1", text(R.id.pick_num));
    }

    /**
     * With no challenge entries at all, the match line shows a coming-soon text and the streak
     * number shows the noDataAvailable string.
     */
    @Test
    public void anEmptyChallengeShowsComingSoon() {
        while (backend.challenge().size() > 0) {
            backend.challenge().remove(0);
        }
        openChallenge();
        assertEquals("Coming soon... stay tuned!", text(R.id.ch_match));
        assertEquals(activity.getString(R.string.noDataAvailable), text(R.id.challenge_num));
    }

    /**
     * Waits until the won-tips line carries its label, so statistics assertions run on loaded
     * data.
     */
    private void openStats() {
        launchToTips();
        openScreen(R.id.statsSection);
        waitUntil("stats", () -> text(R.id.won_tips).startsWith("# of Tips Won"));
    }

    /**
     * Worked check on the current month: 18 won and 7 lost give 18 / 25 = 72.0% accuracy. A profit
     * of 6.4 units over those 25 tips gives 6.4 / 25 = 25.6% yield.
     */
    @Test
    public void statsShowLiveAllMonthsNewestFirst() throws Exception {
        openStats();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        // The expected title uses US month names and the UTC zone to pick the current month.
        monthFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String month = monthFormat.format(new Date());
        assertEquals(month, text(R.id.stats_info));
        assertEquals("# of Tips Won: 18", text(R.id.won_tips));
        assertEquals("# of Tips Lost: 7", text(R.id.lost_tips));
        assertEquals("Profit: 6.4 units", text(R.id.profit));
        assertTrue(shown(R.id.profit));
        assertEquals("Yield/ROI: 25.6%", text(R.id.yield));
        assertEquals("Average Odds: -117", text(R.id.avg_odds));
        assertEquals("Accuracy: 72.0%", text(R.id.accuracy));
        assertTrue(shareText().startsWith("Statistics - " + month + "\n\nAccuracy: 72.0%"));
        assertFalse(shown(R.id.btn_nextMonth));

        // Three back steps reach the oldest listed month, four months in all, and the test expects
        // only LIVE_ALL months among them. A further click is refused with the toast.
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(R.id.btn_prevMonth));
        }
        assertEquals("only LIVE_ALL months", "# of Tips Won: 37", text(R.id.won_tips));
        assertFalse(shown(R.id.btn_prevMonth));
        click(activity.findViewById(R.id.btn_prevMonth));
        assertEquals("Not available at this time", ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.btn_nextMonth));
        assertEquals("Profit: -2.3 units", text(R.id.profit));

        // Cutting the backend stats to its first entry and forcing a refetch must bring the screen
        // back to the 18-win month shown first above.
        JsonArray stats = backend.stats();
        while (stats.size() > 1) {
            stats.remove(stats.size() - 1);
        }
        activity.fetchStatsIfNeeded(true);
        waitUntil("a shorter list after a refresh", () -> text(R.id.won_tips).equals("# of Tips Won: 18"));
    }

    /**
     * Both config sources are set to false because StartTest shows /api/config's showProfit
     * overriding the remote show_profit. With no stats at all, the current month still titles the
     * screen and the counts read zero.
     */
    @Test
    public void withoutStatsTheCurrentMonthShowsAndProfitHidesWhenTurnedOff() {
        JsonArray stats = backend.stats();
        while (stats.size() > 0) {
            stats.remove(0);
        }
        backend.remoteConfig().addProperty("show_profit", false);
        backend.appConfig().addProperty("showProfit", false);
        openStats();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date()), text(R.id.stats_info));
        assertEquals("# of Tips Won: 0", text(R.id.won_tips));
        assertFalse(shown(R.id.profit));
    }

    /**
     * A live version code of 200 in both config sources makes the version line offer an update.
     * Clicking that line, Twitter or Instagram each starts a view intent on the expected address.
     */
    @Test
    public void appInfoShowsStatusVersionIdsAndLinks() {
        backend.remoteConfig().addProperty("vcode_live", 200);
        backend.appConfig().addProperty("vcodeLive", 200);
        launchToTips();
        openScreen(R.id.infoSection);
        assertEquals("Status: Locked", text(R.id.statusText));
        assertEquals("Version 1.1.7 - update available, tap to update", text(R.id.versionText));
        assertEquals("Id: " + activity.appState.getAndroidId() + "/" + activity.appState.getDeviceId(), text(R.id.idText));
        assertTrue(text(R.id.twitterText).contains("https://twitter.com/galleto_tips"));

        click(activity.findViewById(R.id.versionText));
        assertEquals("https://play.google.com/store/apps/details?id=com.galleto", nextStartedIntent().getDataString());
        click(activity.findViewById(R.id.twitterText));
        assertEquals("https://twitter.com/galleto_tips", nextStartedIntent().getDataString());
        click(activity.findViewById(R.id.instaText));
        Intent insta = nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertEquals("https://instagram.com/galleto_tips", insta.getDataString());
    }

    @Test
    public void homeOpensAndItsTipsButtonShowsTips() {
        launchToTips();
        openScreen(R.id.homeSection);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Home", toolbar.getTitle().toString());
        click(activity.findViewById(R.id.btn_tips));
        assertEquals("Tips", toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.list_tips).isShown());
    }

    /**
     * Settings changes are expected to apply only once the screen is left. Right after the switch
     * is turned off, the tips topic is still subscribed. After opening statistics, the odds read
     * 5/6 in fractional form and the topic is gone.
     */
    @Test
    public void leavingSettingsAppliesOddsFormatAndNotifications() {
        launchToTips();
        assertEquals("american", activity.getOddsFormat());
        openScreen(R.id.settings);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) host.getChildFragmentManager().getPrimaryNavigationFragment();
        ListPreference odds = settings.findPreference("odds_format");
        odds.setValue("fractional");
        SwitchPreferenceCompat notifications = settings.findPreference("notifications");
        notifications.setChecked(false);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tips"));

        openScreen(R.id.statsSection);
        waitUntil("stats", () -> text(R.id.won_tips).startsWith("# of Tips Won"));
        assertEquals("Average Odds: 5/6", text(R.id.avg_odds));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("tips"));
    }
}
