/*
 * Robolectric tests of the tips list and the ways a tip gets unlocked: the list's order and lock
 * pattern, the details dialog, one tip by rewarded video, and all tips by a purchase through
 * BillingClient. Lock state is read from each row's watch-video button and from the locked_ids and
 * unlocked_ids preference sets. The purchase test calls BillingClient.grantPurchase before its
 * second attempt, because without a grant the billing flow reports a cancel.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The tips list, a tip's details, unlocking one tip by video and all by purchase. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest extends AppTestSupport {

    private static final String LOCKED_TIP = "M. Alvarez vs J. Berg";

    /**
     * A row counts as locked exactly when its watch-video button is visible.
     */
    private boolean locked(String match) {
        return tipRow(match).findViewById(R.id.btn_watchVideo).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tipsAreSplitNewestFirstAndEverySecondRecentOpenTipIsLocked() {
        launchToTips();
        ListAdapter rows = tipsList().getAdapter();
        List<String> titles = new ArrayList<>();
        // Header rows have no match_data_main view, so their title is taken from the adapter
        // item's string form.
        for (int i = 0; i < rows.getCount(); i++) {
            TextView title = rows.getView(i, null, tipsList()).findViewById(R.id.match_data_main);
            titles.add(title == null ? String.valueOf(rows.getItem(i)) : title.getText().toString());
        }
        assertEquals(Arrays.asList("Active Tips", "Northbridge FC vs Riverside United", LOCKED_TIP,
                "Lakeside Wolves vs Harbor Kings", "Capital Eagles vs Desert Suns", "Volley Brno vs Sporting Lisboa",
                "Kiel HC vs Veszprem HC", "Closed Tips", "Pescara AC vs Monza FC", "A. Novak vs S. Reyes",
                "Real Norte vs CD Sur"), titles);
        // Two recent open tips, p102 and p104, are locked. The open Kiel tip is expected to stay
        // unlocked because it is older than 100 minutes.
        assertEquals(new HashSet<>(Arrays.asList("p102", "p104")),
                activity.getPreferences().getStringSet("locked_ids", null));
        assertTrue(locked(LOCKED_TIP));
        assertFalse("older than 100 minutes", locked("Kiel HC vs Veszprem HC"));
        assertTrue(shown(R.id.btn_stats));
        assertTrue(shown(R.id.btn_unlock));

        // Choosing the negative button, Don't show again, on the hint must keep the hint away
        // after a relaunch.
        assertTrue(answer("Active tips are listed first", AlertDialog.BUTTON_NEGATIVE));
        relaunchToTips();
        assertNull("hint not shown after Don't show again", dialogWith("Active tips are listed first"));
    }

    /**
     * Clicks a button that opens a tip's details, lets 800 ms pass, and returns the newest dialog.
     */
    private AlertDialog openDetails(View button) {
        click(button);
        idleFor(800);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheDecodedWordedTipAndShareIt() throws Exception {
        launchToTips();
        AlertDialog details = openDetails(tipRow("Northbridge FC vs Riverside United").findViewById(R.id.btn_viewTip));
        assertEquals("Tip: Northbridge FC to win", text(details, R.id.pick_data));
        assertEquals("odds 1.85 in the US default, american", "Odds: -117", text(details, R.id.odds_data));
        assertEquals("Football / Premier Division", text(details, R.id.desc_data));
        assertEquals("Status: Open", text(details, R.id.status_data));
        assertEquals("Result: -:-", text(details, R.id.score_data));
        // The time check only needs two-digit day, month, hour and minute, a four-digit year and
        // GMT.
        assertTrue(text(details, R.id.time_data).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d GMT"));

        details.findViewById(R.id.btn_share).performClick();
        // Sharing opens a chooser whose EXTRA_INTENT carries the actual send intent and its text.
        Intent chooser = nextStartedIntent();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Northbridge FC vs Riverside United\nTip: Northbridge FC to win\nOdds: -117\n"));

        AlertDialog closed = openDetails(tipRow("Pescara AC vs Monza FC").findViewById(R.id.info_icon));
        assertEquals("Tip: Pescara AC to win (DNB)", text(closed, R.id.pick_data));
        assertEquals("Status: Won", text(closed, R.id.status_data));
        assertEquals("Result: 2:0 (HT 1:0)", text(closed, R.id.score_data));
    }

    /**
     * With reward ads off in both config sources, a locked tip's details mask both the pick and
     * the odds.
     */
    @Test
    public void aLockedTipShowsLockedWithoutRewardAds() {
        backend.remoteConfig().addProperty("reward_ads_enabled", false);
        backend.appConfig().addProperty("rewardAdsEnabled", false);
        launchToTips();
        AlertDialog details = openDetails(tipRow(LOCKED_TIP).findViewById(R.id.btn_viewTip));
        assertEquals("Tip: LOCKED", text(details, R.id.pick_data));
        assertEquals("Odds: ####", text(details, R.id.odds_data));
    }

    /**
     * The test expects the first video to fail with a toast and the second to unlock p102. Since
     * p104 stays locked, the unlock-all button is still shown.
     */
    @Test
    public void watchingAVideoUnlocksOneTipOnTheSecondTry() {
        launchToTips();
        click(tipRow(LOCKED_TIP).findViewById(R.id.btn_watchVideo));
        waitUntil("first try", () -> "Failed to load ad, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(locked(LOCKED_TIP));
        click(tipRow(LOCKED_TIP).findViewById(R.id.btn_watchVideo));
        waitUntil("unlocked", () -> !locked(LOCKED_TIP));
        assertTrue(activity.getPreferences().getStringSet("unlocked_ids", null).contains("p102"));
        assertTrue("another tip is still locked", shown(R.id.btn_unlock));
    }

    @Test
    public void unlockAllNeedsAPaidPurchaseThatHoldsUntilItsExpiry() {
        launchToTips();
        click(activity.findViewById(R.id.btn_unlock));
        // With nothing granted, BillingClient reports the flow as USER_CANCELED, so the app shows
        // a toast and stays locked.
        assertTrue(answer("unlock all the tips", AlertDialog.BUTTON_POSITIVE));
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(locked(LOCKED_TIP));
        assertFalse(activity.isUnlocked());

        long bought = System.currentTimeMillis();
        // Only after this grant does a flow for the 30-day product complete. So the dialog's
        // negative button must start that flow. The expiry then equals the purchase time plus 30 ×
        // 24 × 3600 × 1000 = 2,592,000,000 ms.
        BillingClient.grantPurchase(PurchaseManager.PRODUCT_UNLOCK_30_DAYS, bought, "GPA.3000-1");
        click(activity.findViewById(R.id.btn_unlock));
        assertTrue(answer("unlock all the tips", AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isUnlocked());
        assertFalse(shown(R.id.btn_unlock));
        assertFalse(locked(LOCKED_TIP));
        assertEquals(bought + 30L * 24 * 3600 * 1000, activity.getPreferences().getLong("unlock_expiry_time", 0));
        // An empty queryPurchases shows the app consumed the purchase. The saved expiry still
        // keeps everything unlocked after a relaunch and on the info screen.
        assertTrue("consumed", BillingClient.newBuilder(activity).build().queryPurchases().isEmpty());

        relaunchToTips();
        assertTrue(activity.isUnlocked());
        assertFalse(locked(LOCKED_TIP));
        openScreen(R.id.infoSection);
        assertTrue(text(R.id.statusText).startsWith("Status: Unlocked until "));
    }
}
