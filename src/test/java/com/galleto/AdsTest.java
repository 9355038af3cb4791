/*
 * Robolectric tests of ad behaviour. They cover removing ads by a purchase or by the remote
 * no_ads_ids list, which banner shows on which screen, how often an interstitial is loaded, and
 * how the stored consent answer shapes each ad request. Each test sets the backend's remote or app
 * config before launch where needed, then drives MainActivity through the AppTestSupport helpers.
 * It reads the outcome from visible views, toasts, preferences or the InterstitialAd load count.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Removing ads, the ads themselves and the ads consent. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    private MenuItem drawerItem(int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * The purchase dialog must be showing, because answer returns false when no dialog with that
     * text is found, and the assertion then fails.
     */
    private void removeAdsFromDrawer() {
        openScreen(R.id.removeAds);
        assertTrue(answer("remove the banner ads", AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void removeAdsNeedsAPaidPurchase() {
        // The app is started twice before the drawer item is checked; per the assertion text, the
        // option is offered once it is known.
        launchToTips();
        relaunchToTips();
        assertTrue("offered once the option is known", drawerItem(R.id.removeAds).isVisible());
        removeAdsFromDrawer();
        // With nothing granted, the purchase ends in the failure branch of onPurchasesUpdated, so
        // its toast shows and the banner stays.
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.adview_banner));

        // After the product is granted, the same drawer path completes the purchase. Both banners
        // and the drawer item are then hidden, and ads_removed is stored.
        BillingClient.grantPurchase(PurchaseManager.PRODUCT_REMOVE_ADS, System.currentTimeMillis(), "GPA.3000-2");
        removeAdsFromDrawer();
        assertFalse(shown(R.id.adview_banner));
        assertFalse(shown(R.id.adview_large_banner));
        assertFalse(drawerItem(R.id.removeAds).isVisible());
        assertTrue(activity.getPreferences().getBoolean("ads_removed", false));
        // Opening the item again with ads removed gives a toast instead of a purchase dialog.
        openScreen(R.id.removeAds);
        assertEquals("N/A - ads are already removed", ShadowToast.getTextOfLatestToast());

        openScreen(R.id.statsSection);
        assertFalse("no large banner either", shown(R.id.adview_large_banner));
        openScreen(R.id.infoSection);
        assertEquals("Status: Locked (no ads)", text(R.id.statusText));
        openScreen(R.id.adsConsent);
        // ConsentManager.isApplicable reads ads_removed, so once that is set the consent screen
        // only reports that consent does not apply.
        assertTrue("consent no longer applies", answer("Not applicable", AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void anIdListedInNoAdsIdsRemovesAds() {
        // The device id is stored in lower case while the list holds it in upper case, as the
        // second comma-separated entry, so the match must ignore case.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        backend.remoteConfig().addProperty("no_ads_ids", "ffff0000,A1B2C3D4");
        launchToTips();
        assertFalse(shown(R.id.adview_banner));
        assertTrue(activity.getPreferences().getBoolean("ads_removed", false));
    }

    @Test
    public void bannerOnTipsLargeBannerElsewhere() {
        launchToTips();
        assertTrue(shown(R.id.adview_banner));
        assertFalse(shown(R.id.adview_large_banner));
        openScreen(R.id.statsSection);
        assertTrue(shown(R.id.adview_large_banner));
        assertFalse(shown(R.id.adview_banner));
        openScreen(R.id.tipsSection);
        assertTrue(shown(R.id.adview_banner));
    }

    @Test
    public void anInterstitialIsAskedForEveryNthViewButNotOnAChallengeBoundary() {
        // Reward ads are turned off in both configs, because the next test shows that while they
        // unlock tips no interstitial is loaded at all.
        backend.remoteConfig().addProperty("reward_ads_enabled", false);
        backend.appConfig().addProperty("rewardAdsEnabled", false);
        // Traced with everyX 3: the two tips views and the challenge view load nothing, even
        // though the challenge view is the third call. The next tips view loads one, and three
        // stats views load one more.
        backend.appConfig().addProperty("everyX", 3);
        launchToTips();
        relaunchToTips();
        int loads = InterstitialAd.getLoadCount();
        activity.maybeShowInterstitial("tips");
        activity.maybeShowInterstitial("tips");
        activity.maybeShowInterstitial("challenge");
        assertEquals(loads, InterstitialAd.getLoadCount());
        activity.maybeShowInterstitial("tips");
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
        activity.maybeShowInterstitial("stats");
        activity.maybeShowInterstitial("stats");
        activity.maybeShowInterstitial("stats");
        assertEquals(loads + 2, InterstitialAd.getLoadCount());
    }

    @Test
    public void noInterstitialWhileRewardAdsUnlockTips() {
        // With the default config, reward ads unlock tips, so ten tips views in a row load no
        // interstitial.
        launchToTips();
        relaunchToTips();
        int loads = InterstitialAd.getLoadCount();
        for (int i = 0; i < 10; i++) {
            activity.maybeShowInterstitial("tips");
        }
        assertEquals(loads, InterstitialAd.getLoadCount());
    }

    @Test
    public void consentDecidesWhetherAdRequestsCarryNpa() {
        launchToTips();
        // The launch declines personalised ads, so the request carries the AdMob extra npa set to
        // 1. After accepting, the request has no AdMob extras bundle at all, and a relaunch keeps
        // that answer without showing the form again.
        assertEquals("1", activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        shadowOf(activity).clickMenuItem(R.id.action_consent);
        idle();
        assertTrue(answer("ads that fit your interests", AlertDialog.BUTTON_POSITIVE));
        assertNull(activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        relaunchToTips();
        assertNull("the answer is kept and not asked again", dialogWith("ads that fit your interests"));
        assertNull(activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
