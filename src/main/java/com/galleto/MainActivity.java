/*
 * Runs the main screen of a betting-tips app, connecting remote settings, server data, ads, in-app
 * purchases and a navigation drawer with four top-level sections. onCreate prepares preferences,
 * remote-config defaults, navigation and the changelog dialog. When initAds runs, it calls
 * checkStarted, which fetches Firebase Remote Config and then, whether or not that fetch succeeds,
 * the tips list. DataFetchTask runs the matching fetch method off the main thread and hands its
 * result to onDataFetched, which merges server config, re-checks ad and unlock status and pushes
 * the lists into the view models. State lives in fields and two SharedPreferences stores, the
 * private "top_picks_cfg" file and the default settings file. onResume refetches the visible
 * section, throttled by refreshIntervalMs.
 */
package com.galleto;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galleto.components.BooleanCallback;
import com.galleto.components.LaunchState;
import com.galleto.components.PickViewModel;
import com.galleto.components.StatsViewModel;
import com.galleto.dto.ConfigDto;
import com.galleto.dto.XChallengeEntity;
import com.galleto.dto.XPickEntity;
import com.galleto.dto.XStatsEntity;
import com.galleto.network.PicksApiClient;
import com.galleto.network.DesStringCipher;
import com.galleto.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * Host activity holding all cross-section state: ad views and interstitials, unlock and ad-removal
 * flags, server time and per-section fetch timestamps; fragments and the two AsyncTask subclasses
 * below call back into its package-private and public methods.
 */
public class MainActivity extends AppCompatActivity 
{
    /**
     * Private-preference flag that, once true, stops maybeShowRatingPrompt from ever showing the
     * rating dialog again.
     */
    private static final String PREF_DONT_RATE_AGAIN = "dont_rate_again";
    /**
     * Private-preference counter of how many launches reached the rating check;
     * maybeShowRatingPrompt gives up after it passes 3.
     */
    private static final String PREF_RATE_ATTEMPT = "rate_attempt";
    /**
     * Private-preference key marking the intro or changelog dialog as already shown; showChangelog
     * uses it for both texts.
     */
    private static final String PREF_CHANGELOG_117 = "changelog_117";
    /**
     * Section tags passed to DataFetchTask and matched in fetchDataForType and onDataFetched; the
     * tips tag is also the default "selected_tab" value.
     */
    private static final String VIEW_TEXT_TIPS = "tips";
    private static final String VIEW_TEXT_STATS = "stats";
    private static final String VIEW_TEXT_CHALLENGE = "challenge";
    /**
     * Fallback used by maybeShowInterstitial when adInterval is still 0, i.e. neither remote
     * config nor server config supplied a positive "every_x" value.
     */
    private static final long DEFAULT_AD_INTERVAL = 7;

    /**
     * Current premium state; volatile because the purchase manager and the UI thread may both read
     * it, and it is kept in step with preferences, LaunchState and the view model by setUnlocked.
     */
    private volatile boolean unlocked = false;
    private boolean consumePurchases;
    private boolean removeAdsOption;
    private String instaUrl;
    private Intent _shareIntent;
    private AppBarConfiguration _appBarConfiguration;
    private ShareActionProvider _shareActionProvider;
    /**
     * True once showMessages has run; saved across recreation so checkStarted does not refetch
     * remote config, and it gates onResume refreshes and in-app interstitials.
     */
    volatile boolean started;
    private String twitterUrl;
    private String blogUrl;
    private long vcodeLive;
    private String appsUrl;
    private String oddsFormat = "decimal";
    private String defaultOddsFormat;
    private Date utcDate;
    /**
     * Server time in milliseconds, written from the background fetch methods and read on the UI
     * thread; values under 100 make isUtcDateValid stop the app.
     */
    private volatile long utcTimeMs;
    private volatile boolean paused;
    private ConsentManager consentManager;
    private InterstitialAd quitInterstitialAd;
    private InterstitialAd interstitialAd;
    /**
     * Number of counted interstitial opportunities between shows; 0 means unset and is replaced by
     * DEFAULT_AD_INTERVAL on first use.
     */
    private long adInterval = 0;
    /**
     * Set by updateUnlockedIds so that the following onResume skips its data refresh; onResume
     * clears it again every time.
     */
    private volatile boolean skipResumeRefresh = false;
    private PurchaseManager purchaseManager;
    /**
     * Launch-level state shared with other components: launch count, version code, device IDs,
     * package name and mirrored ad/unlock flags.
     */
    LaunchState appState;
    private boolean rewardAdsEnabled;
    private boolean streakAdsEnabled;
    private PicksApiClient dataRepository;
    private FirebaseRemoteConfig remoteConfig;
    PickViewModel tipsViewModel;
    StatsViewModel statsViewModel;
    private boolean globalUnlocked;
    /**
     * Minimum age in milliseconds (default 300000, five minutes) before a non-first fetch of a
     * section is repeated; overridden by "resume_ms" or the server config when positive.
     */
    private long refreshIntervalMs = 300000;
    /**
     * True when the activity was opened or re-delivered with a "fromNotification" extra; it forces
     * the next section fetch past the throttle and is then cleared.
     */
    private volatile boolean fromNotification;
    /**
     * Wall-clock times of the last started fetch per section; 0 until the first fetch, which the
     * "> 9000" test in the fetch methods treats as never fetched.
     */
    volatile long statsFetchTimeMs;
    volatile long tipsFetchTimeMs;
    volatile long challengeFetchTimeMs;
    private boolean showProfit;
    /**
     * Interstitial opportunity counter compared against adInterval in maybeShowInterstitial; reset
     * after a show, after a valid purchase and by resetAdShowCount.
     */
    private int adShowCount = 0;
    private boolean adsRemoved;
    private boolean notificationsEnabled;
    private NavigationView navigationView;
    private ConfigDto config;
    AdView bannerAdView;
    AdView largeBannerAdView;
    ProgressBar progressBar;

    private void debugLog(String message) {
    }

    /**
     * Opens a link in one of two forms: a string starting with "x:" names an Intent action to
     * start, anything else is opened as a URI with ACTION_VIEW; blank input does nothing.
     */
    private void openLink(String link) {
        if (AppUtils.isBlank(link)) {
            return;
        }
        if (link.startsWith("x:")) {
            // Splitting "x:android.settings.SETTINGS" on "x:" yields an empty first item and the
            // action second, so exactly two items are required; a string containing "x:" twice is
            // ignored.
            String[] items = link.split("x:");
            if (items.length == 2) {
                Intent intent = new Intent(items[1].trim());
                // resolveActivity returning null means no installed app handles the action, so
                // nothing is started instead of throwing.
                if (intent.resolveActivity(getPackageManager())
                        != null) {
                    startActivity(intent);
                }
            }
        } else {
            // A URI no app can open makes startActivity throw ActivityNotFoundException; it is
            // only logged so a bad remote link cannot crash the screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception ex) {
                Log.e("top_picks", "Cannot go to URL: " + link);
            }
        }
    }

    /**
     * Subscribes to or unsubscribes from the app's Firebase Cloud Messaging topic; both paths show
     * the same alert on failure, and the debug line after it runs whatever the outcome.
     */
    private void subscribeToNotifications(boolean isSubscribe) {
        if (isSubscribe) {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(getString(
                            R.string.notification_topic))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(
                                Task<Void> task) {
                            if (!task.isSuccessful()) {
                                showAlert(
                                        "Something went wrong, please try again",
                                        null);
                            }
                            debugLog(
                                    "Subscribed to notifications");
                        }
                    });
        } else {
            FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(getString(
                            R.string.notification_topic))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(
                                Task<Void> task) {
                            if (!task.isSuccessful()) {
                                showAlert(
                                        "Something went wrong, please try again",
                                        null);
                            }
                            debugLog(
                                    "Unsubscribed from notifications");
                        }
                    });
        }
    }

    /**
     * Resets the stored "unlocked" flag to false on every launch, so premium state must be
     * re-established by checkUnlockStatus or a purchase, and makes sure the notification and
     * odds-format settings exist.
     */
    private void initPreferences() {
        getPreferences().edit().putBoolean("unlocked", false).apply();
        // With readAgain false, defaults from the settings XML are applied only once; later
        // changes made by the user are not overwritten.
        PreferenceManager.setDefaultValues(this,
                R.xml.settings, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // Reading each setting and writing it straight back stores the computed defaults
        // explicitly, for example the locale-based odds format from getDefaultOddsFormat.
        notificationsEnabled = settings.getBoolean(
                "notifications", true);
        editor.putBoolean("notifications", notificationsEnabled);
        oddsFormat = settings.getString("odds_format",
                getDefaultOddsFormat());
        editor.putString("odds_format", oddsFormat);
        editor.apply();
        debugLog("OddsFormat=" + oddsFormat);
    }

    /**
     * Registers the Firebase app and in-app defaults for four Remote Config keys; every other key
     * returns the library's own defaults (empty string, false or 0) until a fetch succeeds.
     */
    private void initRemoteConfig() {
        FirebaseApp.initializeApp(this);
        final Map<String, Object> defaultConfigs = new HashMap<>();
        // -1 keeps vcode_live below any real version code, so showMessages offers no update until
        // a real value arrives.
        defaultConfigs.put("vcode_live", -1);
        defaultConfigs.put("terms_url", "https://tips-blog.example/p/terms-of-service.html");
        defaultConfigs.put("policy_url", "https://tips-blog.example/p/privacy-policy.html");
        defaultConfigs.put("consume_purchases", true);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(defaultConfigs);
    }

    /**
     * Wires the toolbar, drawer and nav host together; the four listed destinations are top-level,
     * so they show the drawer icon rather than an Up arrow.
     */
    private void setupNavigation() {
        Toolbar toolbar =
                findViewById(
                        R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        DrawerLayout drawerLayout =
                findViewById(
                        R.id.drawer_layout);
        AppBarConfiguration.Builder builder =
                new AppBarConfiguration.Builder(R.id.tipsSection,
                        R.id.challengeSection,
                        R.id.statsSection,
                        R.id.infoSection);
        builder.setOpenableLayout(drawerLayout);
        _appBarConfiguration = builder.build();
        // The nav host may not be found during some layouts; both NavigationUI calls are skipped
        // then and the drawer menu is left unconnected.
        NavHostFragment navFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        if (navFragment != null) {
            NavController _navController = navFragment.getNavController();
            NavigationUI.setupActionBarWithNavController(this, _navController,
                    _appBarConfiguration);
            NavigationUI.setupWithNavController(
                    getNavigationView(),
                    _navController);
        }
    }

    /**
     * Ads count as removed if either this activity's flag or the LaunchState flag is set, so the
     * state survives until one source is refreshed.
     */
    private boolean areAdsRemoved() {
        return adsRemoved || (appState != null && appState.isAdsRemoved());
    }

    /**
     * Visibility is used as the marker of which banner is active: loadBannerAd and
     * loadLargeBannerAd make one VISIBLE and hide the other.
     */
    private boolean isBannerShowing() {
        return bannerAdView != null && bannerAdView.getVisibility() == View.VISIBLE;
    }

    private boolean isLargeBannerShowing() {
        return largeBannerAdView != null && largeBannerAdView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when either device ID matches an entry in the comma-separated remote
     * "no_ads_ids" list or in the server config's no-ads list; both IDs must be non-blank,
     * otherwise the check fails immediately.
     */
    private boolean isNoAdsUser() {
        if (AppUtils.isBlank(appState.getAndroidId())) {
            return false;
        }
        if (AppUtils.isBlank(appState.getDeviceId())) {
            return false;
        }
        // Remote Config returns an empty string for an unset key, so the trim check skips
        // splitting an empty list.
        String noAdsUsers = remoteConfig.getString("no_ads_ids");
        if (noAdsUsers != null && noAdsUsers.trim().length() > 0) {
            String[] noAdsUserIds = noAdsUsers.split(",");
            for (String googleAdvertisingId : noAdsUserIds) {
                if (AppUtils.containsIgnoreCase(googleAdvertisingId, new String[]{appState.getAndroidId(), appState.getDeviceId()})) {
                    return true;
                }
            }
        }
        if (config != null && config.getNoAdsIds() != null) {
            for (String googleAdvertisingId : config.getNoAdsIds()) {
                if (AppUtils.containsIgnoreCase(googleAdvertisingId, new String[]{appState.getAndroidId(), appState.getDeviceId()})) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same matching scheme as isNoAdsUser but over two remote lists, "allowed_x_ids" then
     * "allowed_ids", followed by the server config's allowed list; the first match returns true.
     */
    private boolean isAllowedUser() {
        if (AppUtils.isBlank(appState.getAndroidId())) {
            return false;
        }
        if (AppUtils.isBlank(appState.getDeviceId())) {
            return false;
        }
        String allowedUandroidsers = remoteConfig.getString("allowed_x_ids");
        if (allowedUandroidsers != null && allowedUandroidsers.trim().length() > 0) {
            String[] allowedUstring = allowedUandroidsers.split(",");
            for (String googleAdvertisingId : allowedUstring) {
                if (AppUtils.containsIgnoreCase(googleAdvertisingId, new String[]{appState.getAndroidId(), appState.getDeviceId()})) {
                    return true;
                }
            }
        }
        String allowedUsers = remoteConfig.getString("allowed_ids");
        if (allowedUsers != null && allowedUsers.trim().length() > 0) {
            String[] allowedUserIds = allowedUsers.split(",");
            for (String googleAdvertisingId : allowedUserIds) {
                if (AppUtils.containsIgnoreCase(googleAdvertisingId, new String[]{appState.getAndroidId(), appState.getDeviceId()})) {
                    return true;
                }
            }
        }
        if (config != null && config.getAllowedIds() != null) {
            for (String googleAdvertisingId : config.getAllowedIds()) {
                if (AppUtils.containsIgnoreCase(googleAdvertisingId, new String[]{appState.getAndroidId(), appState.getDeviceId()})) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads a boolean from the private preferences, treating a null or blank key as false so a
     * missing message id never matches a stored flag.
     */
    private boolean getBooleanPref(String key) {
        SharedPreferences preferences = getPreferences();
        if (key != null && key.trim().length() > 0) {
            return preferences.getBoolean(key, false);
        }
        return false;
    }

    /**
     * Guards code that compares against server time; if no server date has been obtained, it shows
     * an alert whose OK or cancel both terminate the process.
     */
    private boolean isUtcDateValid() {
        if(utcTimeMs < 100 || utcDate == null) {
            debugLog("Invalid _utcDateTimeMs: " + utcTimeMs);
            showAlert("Something went wrong, please make sure you are connected to the Internet. Restart the app to try again.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Shows the drawer's "remove ads" entry only while ads are still on and the remote or server
     * config offers the option.
     */
    private void updateRemoveAdsMenuItem() {
        boolean hide = (areAdsRemoved() || !removeAdsOption);
        debugLog("maybeHideRemoveAdsItem: " + hide);
        MenuItem item = getNavigationView().getMenu().findItem(R.id.removeAds);
        if (item != null) {
            item.setVisible(!hide);
            debugLog("got item2");
        }
    }

    /**
     * Called when either the settings update or fetchAndActivate fails; it still creates the
     * notification channel and fetches tips, so the app continues with default and cached Remote
     * Config values.
     */
    private void onRemoteConfigFailed() {
        createNotificationChannel2();
        debugLog("Failed to fetch firebase settings!");
        showAlert("Something went wrong... it failed to fetch app settings. The app may not work as expected. Please make sure you have Internet connection and restart the app to try again.", null);
        fetchTipsIfNeeded(true);
    }

    /**
     * Copies activated Remote Config values into fields and the private preferences, rebuilds the
     * purchase manager, and then starts the first tips fetch, which is what eventually triggers
     * onDataFetched.
     */
    private void populateConfigFromRemote() {
        createNotificationChannel2();
        debugLog("populateConfigFromFirebase");
        // vcode_live is both cached in preferences and compared with the installed version code in
        // showMessages.
        vcodeLive = remoteConfig.getLong("vcode_live");
        getPreferences().edit().putLong("vcode_live", vcodeLive).apply();
        appsUrl = remoteConfig.getString("apps_url");
        removeAdsOption = remoteConfig.getBoolean("remove_ads_option");
        getPreferences().edit().putBoolean("remove_ads_option", removeAdsOption).apply();
        if(appState != null) {
            appState.setRemoveAdsOption(removeAdsOption);
        }
        rewardAdsEnabled = remoteConfig.getBoolean("reward_ads_enabled");
        streakAdsEnabled = remoteConfig.getBoolean("streak_ads_enabled");
        globalUnlocked = remoteConfig.getBoolean("g_unlocked");
        blogUrl = remoteConfig.getString("blog_url");
        if (!AppUtils.isBlank(blogUrl)) {
            getPreferences().edit().putString("blog_url", blogUrl).apply();
        }
        twitterUrl = remoteConfig.getString("twitter_url");
        if (!AppUtils.isBlank(twitterUrl)) {
            getPreferences().edit().putString("twitter_url", twitterUrl).apply();
        }
        instaUrl = remoteConfig.getString("insta_url_key");
        if (!AppUtils.isBlank(instaUrl)) {
            getPreferences().edit().putString("insta_url_key", instaUrl).apply();
        }
        showProfit = remoteConfig.getBoolean("show_profit");
        getPreferences().edit().putBoolean("show_profit", showProfit).apply();
        getPreferences().edit().putBoolean("reward_ads_enabled", rewardAdsEnabled).apply();
        getPreferences().edit().putBoolean("streak_ads_enabled", streakAdsEnabled).apply();
        consumePurchases = remoteConfig.getBoolean("consume_purchases");
        // A new PurchaseManager is created on every successful fetch so it uses the current
        // consume_purchases setting.
        purchaseManager = new PurchaseManager(this, consumePurchases);
        // resume_ms replaces the refresh throttle only when positive; 0 from an unset key keeps
        // the previous value.
        long defaultRefreshInterval = remoteConfig.getLong("resume_ms");
        if (defaultRefreshInterval > 0) {
            refreshIntervalMs = defaultRefreshInterval;
        }
        // every_x is taken as is; a 0 here is turned into DEFAULT_AD_INTERVAL later by
        // maybeShowInterstitial.
        adInterval = remoteConfig.getLong("every_x");
        // Passing true bypasses the throttle so the tips list is always fetched once after
        // settings arrive.
        fetchTipsIfNeeded(true);
    }

    /**
     * Leaves the app after the quit confirmation: with ads removed it exits at once, otherwise it
     * waits briefly in InterstitialLoadTask and then shows the quit interstitial or exits.
     */
    private void quitApp() {
        if (areAdsRemoved()) {
            System.exit(0);
            return;
        }
        // The argument tells the task whether the quit ad is already loaded, shortening the wait
        // from 3000 ms to 500 ms.
        InterstitialLoadTask interstitialTask = new InterstitialLoadTask(this, true);
        interstitialTask.execute(quitInterstitialAd != null);
    }

    private void showQuitDialog() {
        AppUtils.showConfirmDialog(this,
                "Leave Top Picks",
                "Are you sure you want to quit?",
                "Quit", "Cancel", new BooleanCallback() {
                    @Override
                    public void onResult(boolean positiveFeedback) {
                        if (positiveFeedback) {
                            quitApp();
                        }
                    }
                });
    }

    /**
     * Removes ads when the device appears on a no-ads list; if ads are already removed it only
     * refreshes the drawer menu item.
     */
    private void checkNoAdsStatus() {
        debugLog("checkIfNoAds");
        if (!areAdsRemoved()) {
            if (isNoAdsUser()) {
                debugLog("allowedForNoAds");
                removeAds();
            }
        } else {
            updateRemoveAdsMenuItem();
        }
    }

    /**
     * Recomputes premium state: globally unlocked or listed devices are unlocked outright;
     * otherwise a stored expiry time is compared with the start of the current server day, and
     * failing that the purchase manager is asked about existing purchases.
     */
    private void checkUnlockStatus() {
        debugLog("checkIfUnlocked before: " + unlocked);
        boolean globalUnlock = false;
        if (globalUnlocked ||
                isAllowedUser()) {
            globalUnlock = true;
        } else {
            // With no stored expiry the default -1 becomes one millisecond before the epoch, so
            // the start of any real day is never before it and the time-based unlock fails.
            long defaultValue = -1;
            long sinceDate = getPreferences()
                    .getLong("unlock_expiry_time", defaultValue);
            Calendar utcCal = Calendar.getInstance(
                    TimeZone.getTimeZone("gmt"));
            utcCal.setTimeInMillis(sinceDate);
            DateTime sinceDateTime = new DateTime(utcCal);
            debugLog("expiryDate: " + sinceDateTime);
            utcCal = Calendar.getInstance(
                    TimeZone.getTimeZone("gmt"));
            utcCal.setTimeInMillis(utcTimeMs);
            DateTime utcDateTime = new DateTime(utcCal);
            debugLog("utcDate: " + utcDateTime);
            // Example: purchase expiry at noon on day D+7 and server time anywhere on day D+7
            // gives start of D+7 before expiry, so still unlocked; on day D+8 it is not.
            globalUnlock = utcDateTime.withTimeAtStartOfDay()
                    .isBefore(sinceDateTime);
        }
        if (globalUnlock) {
            setUnlocked(true);
        } else {
            // If the purchase manager is missing or not ready, the current unlocked value is left
            // unchanged.
            if (purchaseManager != null && purchaseManager.isReady())   {
                debugLog("Checking existing purchase");
                // A true result means the purchase manager will settle the state itself, later
                // calling onPurchaseReceived or onValidPurchase; only a false result locks
                // immediately here.
                boolean needDurationCheck = purchaseManager.checkExistingPurchase();
                if (!needDurationCheck) {
                    setUnlocked(false);
                }
            }
        }
        debugLog("checkIfUnlocked after: " + unlocked);
    }

    /**
     * Returns true when it actually closed an open drawer, which onBackPressed uses to consume the
     * back press.
     */
    private boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * Falls back to finish() when the default back handling throws IllegalStateException, which
     * can happen after state has been saved.
     */
    private void safeBackPress() {
        debugLog("safeOnBackPressed");
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            finish();
        }
    }

    /**
     * Starts the remote-config and data chain only once per activity instance; started is restored
     * after recreation, so a rotated screen does not refetch.
     */
    private void checkStarted() {
        if (!started) {
            debugLog("Not started");
            fetchRemoteConfigIfOnline();
        } else {
            debugLog("already started");
        }
    }

    /**
     * Makes the quit interstitial end the process whether it is dismissed or fails to show, since
     * it is only shown after the user confirmed quitting.
     */
    private void setQuitAdCallback() {
        if (quitInterstitialAd == null) {
            return;
        }
        quitInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                quitInterstitialAd = null;
                debugLog("onAdClosed-quit");
                safeBackPress();
                System.exit(0);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                quitInterstitialAd = null;
                debugLog("onAdClosed-quit");
                safeBackPress();
                System.exit(0);
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
    }

    /**
     * Turns the challenge picks into display rows: void picks are skipped, picks are numbered
     * within a challenge, a lost pick ends the current challenge, and every row gets the same best
     * position reached with a win.
     */
    private List<XChallengeEntity> buildChallengeEntities(
            List<XPickEntity> picks) {
        List<XChallengeEntity> challenges = new ArrayList<>();
        if (picks == null) {
            return challenges;
        }
        // Each pick's tip and odds are decrypted with a key formed from the remote "enc_key"
        // value, a dash and the pick id, so both need a separate cipher per pick.
        String encKey = getEncKey();
        int challengeNumber = 1;
        int winStreak = 0;
        int pickNumber = 0;
        // Trace W, W, L, W: pick numbers are 1, 2, 3, then 1 in challenge 2; winStreak becomes 2,
        // and the lost pick still carries number 3 before the reset.
        for (int i = 0; i < picks.size(); i++) {
            XPickEntity pick = picks.get(i);
            if (pick.isVoid()) {
                continue;
            }
            pickNumber ++;
            // winStreak only grows, so it holds the highest pick number any won pick reached
            // across all challenges.
            if (winStreak < pickNumber && pick.isWon()) {
                winStreak = pickNumber;
            }

            DesStringCipher tipCipher =
                    DesStringCipher.create(encKey + "-" + pick.getId());
            String tipValue = tipCipher.decrypt(
                    pick.getTip());
            DesStringCipher oddsCipher =
                    DesStringCipher.create(encKey + "-" + pick.getId());
            String oddsValue = oddsCipher.decrypt(
                    pick.getOdds());
            XChallengeEntity entity = new XChallengeEntity();
            entity.setId(pick.getId());
            entity.setChallengeNumber(challengeNumber);
            entity.setPickNumber(pickNumber);
            entity.setTip(AppUtils.formatSelection(pick, tipValue));
            entity.setStatus(pick.getResult());
            // Score defaults to "-:-"; a half-time score is appended as " (HT x:y)" even when the
            // full score is missing.
            String result = "-:-";
            if (!AppUtils.isBlank(pick.getScore())) {
                result = pick.getScore();
            }
            if (!AppUtils.isBlank(pick.getHtScore())) {
                result = result + " (HT " + pick.getHtScore() + ")";
            }
            entity.setResult(result);
            entity.setOdds(oddsValue);
            entity.setMaxRecord(winStreak);
            entity.setDate(pick.getDate());
            entity.setDesc(pick.getDescription());
            // Collapses runs of whitespace in the away team name only; the home name is used as
            // is.
            entity.setMatch(pick.getHome() + " - " + pick.getAway().replaceAll("\\s+", " "));
            challenges.add(entity);
            // A lost pick closes the current challenge; the next non-void pick starts challenge
            // number + 1 at pick number 1.
            if(pick.isLost()) {
                challengeNumber ++;
                pickNumber = 0;
            }
        }
        // Overwrites the per-row values with the final winStreak, because rows built early only
        // saw the streak up to their own position; then sorts newest date first.
        for (XChallengeEntity entity: challenges) {
            entity.setMaxRecord(winStreak);
        }
        // we order this in descending order
        Collections.sort(challenges, new Comparator<XChallengeEntity>() {
            @Override
            public int compare(XChallengeEntity e1, XChallengeEntity e2) {
                return e2.getDate().compareTo(e1.getDate());
            }
        });
        return challenges;
    }

    /**
     * After the in-app interstitial is dismissed or fails to show, the reference is cleared and
     * another one is requested so the next opportunity has an ad ready.
     */
    private void setInterstitialCallback() {
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                loadInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
    }

    /**
     * Runs on the DataFetchTask background thread; without a server date it returns null and
     * leaves the stored server time as it was.
     */
    private List<XChallengeEntity> fetchChallengeData() {
        PicksApiClient apiClient = new PicksApiClient();
        // A separate client without credentials is used just for the server date, while the data
        // itself comes from the configured repository.
        Date serverDateTime = apiClient.fetchServerDate();
        if (serverDateTime != null) {
            debugLog("UTC: " + serverDateTime
                    .toString());
            utcDate = serverDateTime;
            utcTimeMs = utcDate.getTime();
            List<XPickEntity> rawPicks = getDataRepository()
                    .getChallenges();
            return buildChallengeEntities(rawPicks);
        }
        return null;
    }

    /**
     * Applies the minimum fetch interval and then fetches and activates Remote Config; every
     * failure path leads to onRemoteConfigFailed and success to populateConfigFromRemote.
     */
    private void fetchRemoteConfig() {
        // cache_secs defaults to 9000 seconds and is updated by onDataFetched from the server
        // config, so the throttle takes effect on a later launch.
        long cacheExpiry = getPreferences().getLong("cache_secs", 9000);
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setMinimumFetchIntervalInSeconds(cacheExpiry);
        FirebaseRemoteConfigSettings remoteSettings = builder.build();
        remoteConfig.setConfigSettingsAsync(remoteSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Registering with the activity ties the listener to its lifecycle, so the
                    // callback is dropped if the activity stops first.
                    remoteConfig.fetchAndActivate().addOnCompleteListener(MainActivity.this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if(task.isSuccessful()) {
                                debugLog("Fetched firebase settings");
                                populateConfigFromRemote();
                            } else {
                                onRemoteConfigFailed();
                            }
                        }
                    });
                } else {
                    onRemoteConfigFailed();
                }
            }
        });
    }

    /**
     * Without a network the progress bar is hidden and the app shows an alert whose OK or cancel
     * terminates the process.
     */
    private void fetchRemoteConfigIfOnline() {
        boolean hasNetwork = AppUtils.isOnline(this);
        if (hasNetwork) {
            fetchRemoteConfig();
        } else {
            showProgress(false);
            showAlert("Network connection is not available. Please make sure you have Internet access before using the app.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Background fetch for the stats section; like the other fetch methods it refreshes server
     * time first and returns null if that fails.
     */
    private List<XStatsEntity> fetchStatsData() {
        PicksApiClient apiClient = new PicksApiClient();
        Date serverDateTime = apiClient.fetchServerDate();
        if (serverDateTime != null) {
            debugLog("UTC: " + serverDateTime
                    .toString());
            utcDate = serverDateTime;
            utcTimeMs = utcDate.getTime();
            return getDataRepository()
                    .getStats();
        }
        return null;
    }

    /**
     * Requests the in-app interstitial only when none is held, so repeated calls from onResume and
     * InterstitialLoadTask do not start parallel loads of an existing ad.
     */
    private void loadInterstitial() {
        if (interstitialAd == null) {
            InterstitialAd.load(this,
                    getString(R.string.interstitial),
                    buildAdRequest(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            setInterstitialCallback();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            debugLog(adError.getMessage());
                            interstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Background fetch for the tips section; the server config is loaded only once per activity
     * instance, on the first successful tips fetch.
     */
    private List<XPickEntity> fetchTipsData() {
        PicksApiClient apiClient = new PicksApiClient();
        Date serverDateTime = apiClient.fetchServerDate();
        if (serverDateTime != null) {
            debugLog("UTC: " + serverDateTime
                    .toString());
            utcDate = serverDateTime;
            utcTimeMs = utcDate.getTime();
            if(config == null) {
                config = getDataRepository()
                        .getConfig();
            }
            return getDataRepository()
                    .getPicks();
        }
        return null;
    }

    /**
     * Creates the high-importance notification channel on API 26 and above, then applies the
     * current notification setting to the topic subscription.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(
                    R.string.default_notification_channel_id);
            String channelName = getString(
                    R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(
                            NotificationManager.class);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_HIGH));
        }
        subscribeToNotifications(notificationsEnabled);
    }

    /**
     * Returns the destination id shown in the nav host, defaulting to the tips section when there
     * is no primary navigation fragment or current destination.
     */
    private int getCurrentTabId() {
        int currentId = R.id.tipsSection;
        NavHostFragment navFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .getPrimaryNavigationFragment();
        if (navFragment != null && navFragment
                .getNavController().getCurrentDestination() != null) {
            currentId = navFragment
                    .getNavController().getCurrentDestination().getId();
        }
        return currentId;
    }

    /**
     * Loads the interstitial shown on quitting; unlike loadInterstitial it does not check for an
     * existing ad, and it is requested once from initAds.
     */
    private void loadQuitInterstitial() {
        InterstitialAd.load(this,
                getString(
                        R.string.interstitialQuit),
                buildAdRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        quitInterstitialAd = ad;
                        setQuitAdCallback();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        debugLog(adError.getMessage());
                        quitInterstitialAd = null;
                    }
                });
    }

    /**
     * Caches the drawer's NavigationView after the first lookup.
     */
    private NavigationView getNavigationView() {
        if (navigationView == null) {
            navigationView =
                    findViewById(
                            R.id.nav_view);
        }
        return navigationView;
    }

    /**
     * Shows a one-time remote message: "msg_id" is used as the preference key, so each distinct id
     * is shown at most once per install.
     */
    private void showMessageIfNeeded() {
        String msgId = remoteConfig.getString("msg_id");
        if (!AppUtils.isBlank(msgId) && !getBooleanPref(msgId)) {
            // The id is marked as shown before the dialog appears, so dismissing or rotating never
            // shows the same message again.
            getPreferences().edit().putBoolean(msgId, true).apply();
            String msgTitle = remoteConfig.getString("msg_title");
            String msgText = remoteConfig.getString("msg_text");
            final String msgTarget = remoteConfig.getString("msg_target");
            String okText = remoteConfig.getString("msg_ok");
            String cancelText = remoteConfig.getString("msg_cancel");
            AppUtils.showConfirmDialog(this,
                    msgTitle, msgText, okText, cancelText, new BooleanCallback() {
                        @Override
                        public void onResult(boolean positiveFeedback) {
                            if (positiveFeedback) {
                                if (!AppUtils.isBlank(msgTarget)) {
                                    openLink(msgTarget);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Shows the quit or the in-app interstitial once InterstitialLoadTask has waited; if ads are
     * removed or the ad has not loaded, the quit path exits the process and the in-app path shows
     * nothing.
     */
    private void showInterstitialIfLoaded(boolean quitApp) {
        debugLog("showInterstitialIfLoaded: " + quitApp);
        if (quitApp) {
            // When another section is on screen an extra back step is taken first, so the back
            // stack is unwound before the final back and exit.
            if (R.id.tipsSection != getCurrentTabId()) {
                safeBackPress();
            }
            if (!areAdsRemoved() && quitInterstitialAd != null) {
                safeBackPress();
                quitInterstitialAd.show(this);
            } else {
                safeBackPress();
                System.exit(0);
            }
        } else {
            if (!areAdsRemoved() && interstitialAd != null) {
                interstitialAd.show(this);
            }
        }
    }

    /**
     * Opens the Play Store page through its https URL and only falls back to the market: scheme
     * when starting that activity throws.
     */
    public void openRatePage() {
        String url = "https://play.google.com/store/apps/details?id="
                + appState.getPackageName();
        boolean openFailed = false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            openFailed = true;
            Log.e("top_picks", "Cannot start RATE activity");
        }
        if (openFailed) {
            String url2 = "market://details?id="
                    + appState.getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
            } catch (Exception e) {
                Log.e("top_picks", "Cannot start RATE activity");
            }
        }
    }

    /**
     * Offers an app update; a positive answer opens the store page, and the caller's callback
     * receives the same answer.
     */
    void showUpdateDialog(final BooleanCallback callback) {
        AppUtils.showConfirmDialog(this, "App Update", "You are running an older version of this app. Some functions might not work as expected. Newer version is available, would you like to upgrade?", "Update", "No, thanks", new BooleanCallback() {
            @Override
            public void onResult(boolean positiveFeedback) {
                if (positiveFeedback) {
                    openRatePage();
                }
                if(callback != null) {
                    callback.onResult(positiveFeedback);
                }
            }
        });
    }

    /**
     * Initializes Mobile Ads, loads the banner that fits the stored selected tab, preloads both
     * interstitials, and then starts the remote-config chain through checkStarted.
     */
    public void initAds() {
        debugLog("initAds");
        try {
            MobileAds.initialize(this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
        } catch (Exception ex) {
        }
        // The tips section uses the standard banner and every other section the large banner,
        // matching what showMessages loads later.
        if (getSelectedTab().equalsIgnoreCase(VIEW_TEXT_TIPS)) {
            loadBannerAd();
        } else {
            loadLargeBannerAd();
        }
        loadQuitInterstitial();
        loadInterstitial();
        checkStarted();
    }

    /**
     * Re-reads the settings screen values; the topic subscription is changed only when the
     * notification switch actually changed.
     */
    public void updateSettingsPrefs() {
        debugLog("updateSettingsPrefs");
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(this);
        oddsFormat = settings.getString("odds_format", getDefaultOddsFormat());
        boolean enableNotifications = settings.getBoolean("notifications", true);
        if (notificationsEnabled != enableNotifications) {
            debugLog("notifications settings changed");
            notificationsEnabled = enableNotifications;
            subscribeToNotifications(enableNotifications);
        }
    }

    /**
     * Updates which individual tips are unlocked and whether the unlock button shows;
     * skipResumeRefresh stops the next onResume from refetching and overwriting this state.
     */
    public void updateUnlockedIds(Set<String> unlockedIds, boolean hasLockedTips) {
        debugLog("updateUnlockedIds");
        Button btnUnlockTips = findViewById(R.id.btn_unlock);
        if (btnUnlockTips != null) {
            debugLog("updating unlock btn visibility");
            btnUnlockTips.setVisibility(hasLockedTips ? View.VISIBLE : View.GONE);
        }
        skipResumeRefresh = true;
        tipsViewModel.setUnlockedIds(unlockedIds);
    }

    /**
     * Lets the navigation controller handle Up first, falling back to the default behavior when it
     * cannot navigate.
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, _appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    public boolean isGlobalUnlocked() {
        return globalUnlocked;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Binds the standard banner and its error listener once, then, unless it is already visible,
     * hides the large banner, requests an ad and places the nav host above the banner.
     */
    public void loadBannerAd() {
        if (bannerAdView == null) {
            bannerAdView =
                    findViewById(
                            R.id.adview_banner);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(
                        LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError);
                    Log.e("top_picks",
                            "onAdFailedToLoad: " + adError.getMessage() + ", code: " + adError.getCode());
                }
            });
        }
        // Visibility serves as the marker, so a banner already showing is not reloaded each time a
        // section calls this.
        boolean alreadyLoading =
                bannerAdView != null
                        && bannerAdView.getVisibility() == View.VISIBLE;
        if (!alreadyLoading) {
            debugLog("loadAdviewBanner");
            if (bannerAdView != null) {
                if (largeBannerAdView != null
                        && largeBannerAdView.getVisibility() == View.VISIBLE) {
                    largeBannerAdView.setVisibility(View.GONE);
                }
                // With ads removed the view stays GONE but an ad request is still made.
                bannerAdView.setVisibility(areAdsRemoved() ? View.GONE : View.VISIBLE);
                bannerAdView.loadAd(buildAdRequest());
                FragmentContainerView container =
                        findViewById(R.id.nav_host_fragment);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // RelativeLayout keeps one value per rule, so this ABOVE replaces any earlier
                // anchoring to the large banner.
                layout.addRule(RelativeLayout.ABOVE, R.id.adview_banner);
                container.setLayoutParams(layout);
            }
        }
    }

    /**
     * Large-banner counterpart of loadBannerAd; it always hides the standard banner before showing
     * this one.
     */
    public void loadLargeBannerAd() {
        if (largeBannerAdView == null) {
            largeBannerAdView =
                    findViewById(
                            R.id.adview_large_banner);
            largeBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(
                        LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    super.onAdFailedToLoad(adError);
                    Log.e("top_picks",
                            "onAdFailedToLoad: " + adError.getMessage() + ", code: " + adError.getCode());
                }
            });
        }
        boolean alreadyLoading =
                largeBannerAdView != null && largeBannerAdView
                        .getVisibility() == View.VISIBLE;
        if (!alreadyLoading) {
            debugLog("loadAdviewLargeBanner");
            if (largeBannerAdView != null) {
                if (bannerAdView != null
                        && bannerAdView
                        .getVisibility() == View.VISIBLE) {
                    bannerAdView.setVisibility(View.GONE);
                }
                if (bannerAdView != null) {
                    bannerAdView.setVisibility(View.GONE);
                }
                largeBannerAdView.setVisibility(areAdsRemoved() ? View.GONE : View.VISIBLE);
                largeBannerAdView.loadAd(buildAdRequest());
                FragmentContainerView container =
                        findViewById(R.id.nav_host_fragment);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) container.getLayoutParams();
                layout.addRule(RelativeLayout.ABOVE, R.id.adview_large_banner);
                container.setLayoutParams(layout);
            }
        }
    }

    /**
     * Counts an in-app interstitial opportunity and shows the ad every adInterval opportunities;
     * nothing is counted before the app has started, on the first launch, with ads removed, or
     * when reward ads are on for a locked user.
     */
    public void maybeShowInterstitial(String extraInfo) {
        if (!started || appState == null || appState.getLaunchCount() < 2 || areAdsRemoved()) {
            return;
        }
        if (rewardAdsEnabled && !unlocked) {
            debugLog("Rewards ads enabled, dont show in app intersitials");
            return;
        }
        adShowCount++;
        // Paying members are unlocked without the global unlock; they get two extra opportunities
        // between ads.
        boolean isMember = unlocked && !globalUnlocked;
        if (adInterval == 0) {
            adInterval = DEFAULT_AD_INTERVAL;
        }
        // For non-members, a count that would trigger an ad on the challenge section is stepped
        // back, so the ad moves to the next opportunity, which is elsewhere.
        if (!isMember && adShowCount % adInterval == 0 && AppUtils.isSameText(VIEW_TEXT_CHALLENGE, extraInfo)) {
            adShowCount --;
        }

        debugLog("maybeShowInterstitial: adShowCount=" + adShowCount);
        // Example with adInterval 7: a non-member sees an ad on the 7th counted opportunity, a
        // member on the 9th, after which the counter restarts at 0.
        long skipCount = adInterval;
        if (isMember) {
            skipCount = adInterval + 2;
        }
        if (adInterval > 0
                && adShowCount % skipCount == 0) {
            adShowCount = 0;
            InterstitialLoadTask interstitialTask = new InterstitialLoadTask(this, false);
            interstitialTask.execute(interstitialAd != null);
        }
    }

    /**
     * On any section except tips, explains that data is missing and navigates back to tips once
     * the alert is closed.
     */
    public void showDataNotLoadedDialog() {
        int currentId = getCurrentTabId();
        if (currentId != R.id.tipsSection) {
            showAlert("App data has not been fully loaded yet. Let's go back to the home screen to ensure everything is ready.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showTips(null);
                }
            });
        }
    }

    /**
     * Main-thread end of DataFetchTask: validates server time, merges the server config into
     * fields and preferences, re-checks ad removal and unlock status, then routes the fetched list
     * to the view model for its section.
     */
    void onDataFetched(Object result, String viewText) {
        long startTime =
                System.currentTimeMillis();
        if (!isUtcDateValid()) {
            return;
        }
        // Server config values override remote ones only when present: URLs when non-blank and
        // different, numbers when positive, booleans whenever they differ.
        if (config != null) {
            // copy data to members
            debugLog(config.toString());
            if (!AppUtils.isBlank(config.getTwitterUrl()) && !AppUtils.isSameText(twitterUrl, config.getTwitterUrl())) {
                twitterUrl = config.getTwitterUrl();
                getPreferences().edit().putString("twitter_url", twitterUrl).apply();
            }
            if (!AppUtils.isBlank(config.getInstaUrl()) && !AppUtils.isSameText(instaUrl, config.getInstaUrl())) {
                instaUrl = config.getInstaUrl();
                getPreferences().edit().putString("insta_url_key", instaUrl).apply();
            }
            if (!AppUtils.isBlank(config.getBlogUrl()) && !AppUtils.isSameText(blogUrl, config.getBlogUrl())) {
                blogUrl = config.getBlogUrl();
                getPreferences().edit().putString("blog_url", blogUrl).apply();
            }
            if (!AppUtils.isBlank(config.getAppsUrl()) && !AppUtils.isSameText(appsUrl, config.getAppsUrl())) {
                appsUrl = config.getAppsUrl();
            }
            // globalUnlocked is copied unconditionally, so the server config always decides the
            // global unlock once it is loaded.
            globalUnlocked = config.isUnlocked();
            if (config.getResumeMillis() > 0) {
                refreshIntervalMs = config.getResumeMillis();
            }
            if (config.getEveryX() > 0) {
                adInterval = config.getEveryX();
            }
            if (config.getCacheSecs() > 0) {
                getPreferences().edit().putLong("cache_secs", config.getCacheSecs()).apply();
            }
            if (rewardAdsEnabled != config.isRewardAdsEnabled()) {
                rewardAdsEnabled = config.isRewardAdsEnabled();
                getPreferences().edit().putBoolean("reward_ads_enabled", rewardAdsEnabled).apply();
            }
            if (streakAdsEnabled != config.isStreakAdsEnabled()) {
                streakAdsEnabled = config.isStreakAdsEnabled();
                getPreferences().edit().putBoolean("streak_ads_enabled", streakAdsEnabled).apply();
            }
            if (showProfit != config.isShowProfit()) {
                showProfit = config.isShowProfit();
                getPreferences().edit().putBoolean("show_profit", showProfit).apply();
            }
            if (removeAdsOption != config.isRemoveAdsOption()) {
                removeAdsOption = config.isRemoveAdsOption();
                getPreferences().edit().putBoolean("remove_ads_option", removeAdsOption).apply();
                if(appState != null) {
                    appState.setRemoveAdsOption(removeAdsOption);
                }
            }
            // consumePurchases changes only while a purchase manager exists; the replacement
            // manager uses the new setting.
            if (consumePurchases != config.isConsumePurchases()) {
                if (purchaseManager != null) {
                    consumePurchases = config.isConsumePurchases();
                    purchaseManager = new PurchaseManager(this, consumePurchases);
                }
            }
            if (config.getVcodeLive() > 0 && config.getVcodeLive() != vcodeLive) {
                vcodeLive = config.getVcodeLive();
                getPreferences().edit().putLong("vcode_live", vcodeLive).apply();
            }
        }
        // Both checks must run after the config merge because they read globalUnlocked and the
        // config's ID lists.
        checkNoAdsStatus();
        checkUnlockStatus();
        // The result is cast to the list type of the section named by viewText, matching what
        // fetchDataForType returned for that tag.
        if (AppUtils.isSameText(viewText, VIEW_TEXT_TIPS)) {
            tipsViewModel.setPicks(
                    (List<XPickEntity>)
                            result);
        } else if (AppUtils.isSameText(viewText, VIEW_TEXT_STATS)) {
            statsViewModel.setStats(
                    (List<XStatsEntity>) result);
        } else if (AppUtils.isSameText(viewText, VIEW_TEXT_CHALLENGE)) {
            tipsViewModel.setChallenges(
                    (List<XChallengeEntity>)
                            result);
        }
        long endTime =
                System.currentTimeMillis();
        debugLog(
                "Post execute took: "
                        + (endTime - startTime) / 1000
                        + "seconds");
    }

    /**
     * Hook called by DataFetchTask just before a fetch starts.
     */
    void onFetchStarted(String viewText) {
        debugLog("onPreExecute: " + viewText);
    }

    /**
     * Records a time-limited unlock: expiry is the purchase time plus the product's duration in
     * days, stored in preferences and LaunchState, and the unlock holds while the start of the
     * current server day is before that expiry.
     */
    public boolean onValidPurchase(long purchaseTimeMs, String orderId, String productId) {
        int durationDays = purchaseManager.getDurationDays(productId);
        debugLog("onValidPurchase: " + orderId + " : " + durationDays + "d");
        long effectiveDate = purchaseTimeMs;
        // A purchase time of exactly 9000 is replaced by the current server time, so the duration
        // counts from now.
        if (effectiveDate == 9000) {
            effectiveDate = utcTimeMs;
        }
        Calendar purchaseCal = Calendar.getInstance(
                TimeZone.getTimeZone("gmt"));
        purchaseCal.setTimeInMillis(
                effectiveDate);
        DateTime purchaseDateTime = new DateTime(
                purchaseCal);
        DateTime utcDateTime = new DateTime(utcDate);
        // Example: a 7-day product bought at 10:00 on day D expires at 10:00 on day D+7;
        // checkUnlockStatus on day D+7 still unlocks, and on day D+8 it does not.
        BaseDateTime expiryDateTime = purchaseDateTime.plusDays(durationDays);
        debugLog("utcDate: " + utcDateTime);
        debugLog("purchaseDate: " + purchaseDateTime);
        debugLog("expiryDate: " + expiryDateTime);
        getPreferences().edit().putLong("unlock_expiry_time",
                expiryDateTime.getMillis()).apply();
        appState.setUnlockExpiryTime(expiryDateTime.getMillis());
        // A blank order id marks the purchase invalid even when the dates fit, but the computed
        // expiry has already been stored.
        boolean valid = !AppUtils.isBlank(orderId)
                        && utcDateTime.withTimeAtStartOfDay().isBefore(expiryDateTime);
        if (valid) {
            adShowCount = 0;
            // activate premium
            setUnlocked(true);
        } else {
            debugLog("Invalid purchase");
            setUnlocked(false);
        }
        return valid;
    }

    /**
     * Routes one specific SKU, compared as text, to ad removal, and every other SKU to the
     * time-based unlock; the return value reports whether the purchase was accepted.
     */
    public boolean onPurchaseReceived(Purchase purchase) {
        if (AppUtils.isSameText(purchase.getSku(), "toppicks.1c4b885aab02480b_980d63b9dec8a63f")) {
            return removeAds();
        } else {
            return onValidPurchase(purchase.getPurchaseTime(), purchase.getOrderId(), purchase.getSku());
        }
    }

    /**
     * Opens the ad consent form only when the consent manager reports that consent applies.
     */
    public void changeAdsConsent(MenuItem item) {
        closeDrawer();
        if (consentManager != null && consentManager.isApplicable()) {
            consentManager.showConsentForm();
        } else {
            showAlert("Not applicable", null);
        }
    }

    /**
     * Shows the rating dialog or, with a blank message, opens the store page at once; in both
     * cases the caller's callback receives true, whichever button is chosen.
     */
    void showRatingDialog(String msg, final BooleanCallback callback) {
        if (!AppUtils.isBlank(msg)) {
            AppUtils.showConfirmDialog(this, "App Rating", msg, "Rate me", "No, thanks", new BooleanCallback() {
                @Override
                public void onResult(boolean positiveFeedback) {
                    if (positiveFeedback) {
                        getPreferences().edit().putBoolean(PREF_DONT_RATE_AGAIN, true).apply();
                        openRatePage();
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
        } else {
            getPreferences().edit().putBoolean(PREF_DONT_RATE_AGAIN, true).apply();
            openRatePage();
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    public void resetAdShowCount() {
        adShowCount = 0;
    }

    public void exitApp(MenuItem item) {
        closeDrawer();
        showQuitDialog();
    }

    /**
     * Builds an ad request, adding the AdMob extra "npa"="1" to request non-personalized ads when
     * the consent manager disallows personalization.
     */
    public AdRequest buildAdRequest() {
        AdRequest.Builder adRequestBuilder =
                new AdRequest.Builder();
        if (consentManager != null && !consentManager.isPersonalizedAdsAllowed()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(
                    AdMobAdapter.class, extras);
        }
        return adRequestBuilder.build();
    }

    /**
     * Starts a challenge fetch unless one was started within refreshIntervalMs; a first fetch or a
     * pending notification open forces it.
     */
    public void fetchChallengeIfNeeded(boolean firstFetch) {
        debugLog("runTaskToFetchChallengeData");
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        // Example with the default 300000 ms: a fetch started 120000 ms ago counts as just
        // fetched, one 400000 ms ago does not; a stored time of 0 never counts.
        boolean justFetched = challengeFetchTimeMs > 9000 && System.currentTimeMillis() - challengeFetchTimeMs <= refreshIntervalMs;
        boolean ignoreFetch = !firstFetch && justFetched;
        if (ignoreFetch && !fromNotification) {
            debugLog(
                    "Ignore fetching challenge data because it run less than 5 min ago");
        } else {
            // The notification flag is consumed by whichever section fetches next, so only one
            // fetch bypasses the throttle per notification.
            fromNotification = false;
            // The time is recorded when the task starts, not when it finishes, so a slow or failed
            // fetch still blocks repeats for the interval.
            challengeFetchTimeMs = System.currentTimeMillis();
            DataFetchTask fetchTask = new DataFetchTask(this,
                    VIEW_TEXT_CHALLENGE);
            fetchTask.execute("ok");
        }
    }

    /**
     * Stats counterpart of fetchChallengeIfNeeded with the same throttle rules.
     */
    public void fetchStatsIfNeeded(boolean firstFetch) {
        debugLog("runTaskToFetchStats");
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        boolean justFetched = statsFetchTimeMs > 9000 && System
                .currentTimeMillis() - statsFetchTimeMs <= refreshIntervalMs;
        boolean ignoreFetch = !firstFetch && justFetched;
        if (ignoreFetch && !fromNotification) {
            debugLog(
                    "Ignore fetching stats because it run less than 5 min ago");
        } else {
            fromNotification = false;
            statsFetchTimeMs = System.currentTimeMillis();
            DataFetchTask fetchTask = new DataFetchTask(this,
                    VIEW_TEXT_STATS);
            fetchTask.execute("ok");
        }
    }

    /**
     * Tips counterpart of fetchChallengeIfNeeded; also called with true after remote config
     * succeeds or fails.
     */
    public void fetchTipsIfNeeded(boolean firstFetch) {
        debugLog("runTaskToFetchTips");
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        boolean justFetched = tipsFetchTimeMs > 9000 && System
                .currentTimeMillis() - tipsFetchTimeMs <= refreshIntervalMs;
        boolean ignoreFetch = !firstFetch && justFetched;
        if (ignoreFetch && !fromNotification) {
            debugLog(
                    "Ignore fetching tips because it run less than 5 min ago");
        } else {
            fromNotification = false;
            tipsFetchTimeMs = System.currentTimeMillis();
            DataFetchTask fetchTask = new DataFetchTask(this,
                    VIEW_TEXT_TIPS);
            fetchTask.execute("ok");
        }
    }

    /**
     * Runs on the background thread and dispatches on the section tag; the string array is not
     * used, and "ads" or unknown tags return null.
     */
    Object fetchDataForType(String viewText, String[] txtArr) {
        Object result = null;
        switch (viewText) {
            case VIEW_TEXT_TIPS:
                result = fetchTipsData();
                break;
            case VIEW_TEXT_STATS:
                result = fetchStatsData();
                break;
            case VIEW_TEXT_CHALLENGE:
                result = fetchChallengeData();
                break;
            case "ads":
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Offers the two time-limited unlocks; a positive answer buys 7 days and a false result buys
     * 30 days.
     */
    public void launchPurchase(View view) {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager(this, consumePurchases);
        }
        String firstBtn = "Unlock all for 7 days";
        String secondBtn = "Unlock all for 30 days";
        String message = "Some of the tips might be locked. You can unlock all the tips by making an in-app purchase.";
        if (rewardAdsEnabled) {
            message = "You can watch video ads to unlock individual tips or you can choose to unlock all the tips by making an in-app purchase.";
        }
        String title = "Unlock Tips";
        AppUtils.showConfirmDialog(this,
                title,
                message,
                firstBtn,
                secondBtn,
                new BooleanCallback() {
                    @Override
                    public void onResult(boolean unlock7Days) {
                        if (unlock7Days) {
                            debugLog("unlock 7 days");
                            purchaseManager.purchase7Days();
                        } else {
                            debugLog("unlock 30 days");
                            purchaseManager.purchase30Days();
                        }
                    }
                });
    }

    /**
     * Turns ads off for good: flag, LaunchState and preference are set, and both banners are
     * hidden, looked up by id as well because the cached fields may not be bound yet.
     */
    public boolean removeAds() {
        debugLog("doRemoveAds");
        adShowCount = 0;
        adsRemoved = true;
        appState.setAdsRemoved(adsRemoved);
        updateRemoveAdsMenuItem();
        getPreferences().edit().putBoolean("ads_removed", true).apply();
        AdView largeBanner =
                findViewById(
                        R.id.adview_large_banner);
        if (largeBanner != null) {
            largeBanner.setVisibility(View.GONE);
        }
        if (largeBannerAdView != null) {
            largeBannerAdView.setVisibility(View.GONE);
        }
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }

        AdView banner =
                findViewById(
                        R.id.adview_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Shows or hides the main progress bar, looking it up once; it does nothing if the layout has
     * no such view.
     */
    public void showProgress(boolean show) {
        if (progressBar == null) {
            progressBar =
                    findViewById(
                            R.id.mainProgressBar);
        }
        if (show) {
            if (progressBar != null
                    && progressBar
                    .getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the preference, field, LaunchState and tips view model in step; appState and
     * tipsViewModel must already exist, which onCreate ensures.
     */
    public void setUnlocked(boolean unlockedVal) {
        getPreferences().edit().putBoolean("unlocked", unlockedVal).apply();
        unlocked = unlockedVal;
        appState.setUnlocked(unlocked);
        tipsViewModel.setUnlocked(unlocked);
    }

    /**
     * Back closes an open drawer first; on the tips section it asks to quit, elsewhere it
     * navigates back.
     */
    @Override
    public void onBackPressed() {
        debugLog("onBackPressed");
        if(closeDrawer()) {
            return;
        }

        if (R.id.tipsSection == getCurrentTabId()) {
            showQuitDialog();
        } else {
            safeBackPress();
        }
    }

    /**
     * Order matters: LaunchState must exist before preferences and menu updates read it, Remote
     * Config needs its defaults before anything queries it, and the consent manager is created
     * only after the changelog dialog closes or is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog("OnCreate");
        setContentView(R.layout.activity_main);
        showProgress(true);
        appState = new LaunchState(this);
        removeAdsOption = appState.isRemoveAdsOption();
        debugLog("LaunchCount: " + appState.getLaunchCount());
        initPreferences();
        initRemoteConfig();
        updateRemoveAdsMenuItem();
        tipsViewModel = new ViewModelProvider(this).get(PickViewModel.class);
        statsViewModel = new ViewModelProvider(this).get(StatsViewModel.class);
        // Restoring started here, as well as in onRestoreInstanceState, keeps the startup chain
        // from running again after recreation.
        if(savedInstanceState != null) {
            started = savedInstanceState.getBoolean("started");
        }
        // A "fromNotification" extra on the launching intent lets the next section fetch bypass
        // the refresh throttle.
        fromNotification = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromNotification");
        debugLog("fromNotification: " + fromNotification);
        setupNavigation();
        setupShareAction(null, null);
        // On the first launch the progress bar is re-shown after the intro dialog hid it, covering
        // the wait until data arrives.
        showChangelog(new BooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (appState.getLaunchCount() < 2) {
                    showProgress(true);
                }
                consentManager = ConsentManager.create(MainActivity.this);
            }
        });
    }

    /**
     * The share provider can only be obtained once the menu exists, so setupShareAction is
     * repeated here with the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main,
                menu);
        setupShareAction(menu,
                null);
        return true;
    }

    /**
     * Destroys both banner views so their ad resources are released with the activity.
     */
    @Override
    public void onDestroy() {
        debugLog("onDestroy");
        showProgress(false);
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (largeBannerAdView != null) {
            largeBannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens the configured Instagram link, or a fixed profile URL when none is set.
     */
    public void onInstaClick(View view) {
        openLink(AppUtils.isBlank(instaUrl)? "https://instagram.com/example_account" : instaUrl);
    }

    /**
     * On API 16 and lower, for manufacturer "LGE" only, the menu key press is consumed here and
     * handled on key up.
     */
    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                && android.os.Build
                .VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.MANUFACTURER
                .compareTo("LGE") == 0) {
            return true;
        }
        return super.onKeyDown(keyCode,
                event);
    }

    /**
     * Opens the options menu on key up for the same devices whose key down was consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode,
                           KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                && android.os.Build
                .VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.MANUFACTURER
                .compareTo("LGE") == 0) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode,
                event);
    }

    /**
     * Opens the configured apps link, or a fixed store developer page when none is set.
     */
    public void onMoreFreeApps(MenuItem item) {
        closeDrawer();
        String url = AppUtils.isBlank(appsUrl)? "https://play.google.com/store/apps/developer?id=ExampleDeveloper" : appsUrl;
        openLink(url);
    }

    /**
     * A new notification intent for the running activity also sets the flag that forces the next
     * fetch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        debugLog("onNewIntent");
        fromNotification = intent != null && intent.getExtras() != null && intent.getExtras().containsKey("fromNotification");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.action_consent == id) {
            changeAdsConsent(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses only the banner currently shown; the standard banner takes precedence when both could
     * be visible.
     */
    @Override
    protected void onPause() {
        debugLog("onPause: " + paused);
        if (isFinishing()) {
            debugLog("finishing...");
        }
        if (isBannerShowing()) {
            bannerAdView.pause();
        } else {
            if (isLargeBannerShowing()) {
                largeBannerAdView.pause();
            }
        }
        super.onPause();
    }

    /**
     * Confirms ad removal before starting the purchase; the message mentions reward ads when
     * either reward or streak ads are enabled.
     */
    public void onRemoveAds(MenuItem item) {
        closeDrawer();
        if (areAdsRemoved()) {
            AppUtils.showToast(this, "N/A - ads are already removed", Toast.LENGTH_SHORT);
            return;
        }
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager(this, consumePurchases);
        }
        String message = "Please note this will remove the banner ads and the fullscreen ads that are randomly displayed.";
        if (rewardAdsEnabled || streakAdsEnabled) {
            message = message + " However you may still need to watch \"reward\" ads to unlock some of the tips.";
        }
        AppUtils.showConfirmDialog(this,
                "Remove Ads",
                message,
                "OK", "No, thanks", new BooleanCallback() {
                    @Override
                    public void onResult(boolean positiveFeedback) {
                        if (positiveFeedback) {
                            debugLog("purchaseManager -> removeAds");
                            purchaseManager.purchaseRemoveAds();
                        } else {
                            debugLog("removeAds cancelled");
                        }
                    }
                });
    }

    /**
     * Restores started so checkStarted does not rerun the remote-config chain after recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        debugLog("onRestoreInstanceState");
        started = savedInstanceState.getBoolean("started");
    }

    /**
     * Resumes the visible banner and, once started, refreshes the data of the current section,
     * subject to each section's throttle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        debugLog("onResume");
        paused = false;
        if (isBannerShowing()) {
            bannerAdView.resume();
        } else {
            if (isLargeBannerShowing()) {
                largeBannerAdView.resume();
            }
        }
        // Skipped right after updateUnlockedIds, so a freshly applied unlock is not overwritten by
        // a refetch.
        if (started && !skipResumeRefresh) {
            // make sure ad is loaded before it's needed
            loadInterstitial();
            int currentId = getCurrentTabId();
            if (currentId == R.id.tipsSection) {
                fetchTipsIfNeeded(false);
            } else {
                if (currentId == R.id.statsSection) {
                    fetchStatsIfNeeded(false);
                } else {
                    if (currentId == R.id.challengeSection) {
                        fetchChallengeIfNeeded(false);
                    }
                }
            }
        }
        // Cleared on every resume, so the skip applies to only one onResume.
        skipResumeRefresh = false;
    }

    /**
     * Saves started so a recreated activity skips the startup fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        debugLog("onSaveInstanceState");
        outState.putBoolean("started", started);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the configured Twitter link, or a fixed profile URL when none is set.
     */
    public void onTwitterClick(View view) {
        openLink(AppUtils.isBlank(twitterUrl)? "https://twitter.com/example_handle" : twitterUrl);
    }

    /**
     * Builds the data client lazily from Remote Config values and keeps it, so the key,
     * credentials and endpoint read at the first call stay in use for the activity's lifetime.
     */
    public PicksApiClient getDataRepository() {
        if (dataRepository != null) {
            return dataRepository;
        }
        dataRepository = new PicksApiClient(remoteConfig.getString("cx_key"), remoteConfig.getString("api_creds"), remoteConfig.getString("api_endpoint"));
        return dataRepository;
    }

    /**
     * Sets the share text on the toolbar's share provider; with a null menu it only updates an
     * already-found provider, so the call from onCreate returns early.
     */
    public void setupShareAction(Menu menu, String customMsg) {
        debugLog("setupShareAction");
        if (menu != null) {
            MenuItem shareItem =
                    menu.findItem(
                            R.id.menu_item_share);
            _shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        }
        if (_shareActionProvider == null) {
            return;
        }
        // The send intent is created once and reused, and its extras are overwritten on each call.
        if (_shareIntent == null) {
            _shareIntent = new Intent();
            _shareIntent.setAction(
                    Intent.ACTION_SEND);
            _shareIntent.setType(
                    "text/plain");
        }
        // A blank custom message falls back to the default store-link text.
        String shareMsg = AppUtils.isBlank(customMsg)? "Free Android app: https://play.google.com/store/apps/details?id=com.galleto" : customMsg;
        _shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Top Picks - Betting Tips");
        _shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                shareMsg);
        _shareActionProvider
                .setShareIntent(_shareIntent);
    }

    /**
     * Navigation handlers wired from the layout or menu; each moves the nav host to a fixed
     * destination.
     */
    public void showSettings(View view) {
        Navigation.findNavController(
                this,
                R.id.nav_host_fragment)
                .navigate(R.id.settings);
    }

    public void showStats(View view) {
        Navigation.findNavController(
                this,
                R.id.nav_host_fragment)
                .navigate(R.id.statsSection);
    }

    public void showStreak(View view) {
        Navigation.findNavController(
                this,
                R.id.nav_host_fragment)
                .navigate(R.id.challengeSection);
    }

    public void showTips(View view) {
        Navigation.findNavController(
                this,
                R.id.nav_host_fragment)
                .navigate(R.id.tipsSection);
    }

    /**
     * Picks a default odds format from the device country and caches it: "GB" or "UK" give
     * fractional, "US" gives american, and all others give decimal.
     */
    public String getDefaultOddsFormat() {
        if (!AppUtils.isBlank(defaultOddsFormat)) {
            return defaultOddsFormat;
        }
        String countryCode = Locale.getDefault()
                .getCountry();
        debugLog("country: " + countryCode);
        if (AppUtils.isSameText("GB", countryCode) || AppUtils
                .isSameText("UK", countryCode)) {
            defaultOddsFormat = "fractional";
        } else {
            if (AppUtils.isSameText("US", countryCode)) {
                defaultOddsFormat = "american";
            } else {
                defaultOddsFormat = "decimal";
            }
        }
        return defaultOddsFormat;
    }

    /**
     * Shows a single-button alert unless the activity is no longer alive; cancelling the dialog
     * calls the same listener with which = 0, so back or outside taps trigger the same action as
     * OK.
     */
    public final void showAlert(String msg, final DialogInterface.OnClickListener callback) {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setIcon(R.mipmap.ic_launcher)
                .setMessage(
                        msg)
                .setNeutralButton("OK", callback).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback != null) {
                    callback.onClick(dialog, 0);
                }
            }
        }).setIcon(R.mipmap.ic_launcher).show();
    }

    /**
     * Launches after the first show the changelog text and the first launch shows the intro text;
     * both use the same shown-flag, so whichever appears first suppresses the other.
     */
    void showChangelog(final BooleanCallback callback) {
        if (appState.getLaunchCount() > 1) {
            showChangelogDialog(R.string.changelog_117, PREF_CHANGELOG_117, callback);
        } else {
            showChangelogDialog(R.string.app_intro_txt, PREF_CHANGELOG_117, callback);
        }

    }

    /**
     * Reads the odds format fresh from the default settings store each time, unlike the cached
     * oddsFormat field.
     */
    public String getOddsFormat() {
        return
                PreferenceManager.getDefaultSharedPreferences(this).getString(
                        "odds_format",
                        getDefaultOddsFormat());
    }

    /**
     * The app's private preference file for flags, cached remote values and the unlock expiry,
     * separate from the default settings store.
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences(
                "top_picks_cfg",
                Context.MODE_PRIVATE);
    }

    /**
     * Shows an HTML text dialog at most once per preference key; the callback gets false when it
     * was already shown and true after OK or cancel.
     */
    void showChangelogDialog(int resourceId, String preferenceId,
                             final BooleanCallback callback) {
        if (getBooleanPref(preferenceId)) {
            if (callback != null) {
                callback.onResult(false);
            }

        } else {
            // The flag is set before the dialog is shown, so the text never reappears even if the
            // dialog is not dismissed normally.
            getPreferences().edit().putBoolean(preferenceId, true).apply();
            String fullText = getString(resourceId);
            Spanned spanned;
            // The flag-taking fromHtml overload exists only from API 24, so older devices use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                spanned = Html.fromHtml(fullText);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(spanned)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            if(callback != null) {
                                callback.onResult(true);
                            }
                        }
                    })
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    });
            // The progress bar from onCreate is hidden so it does not cover the dialog.
            showProgress(false);
            dialog.create().show();
        }
    }

    /**
     * Remote key used as the base for the per-pick decryption keys in buildChallengeEntities.
     */
    public String getEncKey() {
        return remoteConfig.getString("enc_key");
    }

    public String getSelectedTab() {
        return getPreferences()
                .getString("selected_tab", VIEW_TEXT_TIPS);
    }

    /**
     * Runs once per activity instance: it hides the progress bar, loads the banner and marks the
     * app started, then on later launches offers an update or, from the third launch, a rating
     * prompt followed by the remote message.
     */
    public void showMessages() {
        showProgress(false);
        debugLog("showMessages");
        if (started) {
            return;
        }
        loadBannerAd();
        started = true;
        if (appState.getLaunchCount() > 1) {
            // An update offer takes precedence, so no rating prompt or remote message is shown on
            // that launch.
            if (vcodeLive > appState.getVersionCode()) {
                showUpdateDialog(null);
            } else if (appState.getLaunchCount() > 2) {
                maybeShowRatingPrompt(new BooleanCallback() {
                    @Override
                    public void onResult(boolean positiveFeedback) {
                        if(!positiveFeedback) {
                            showMessageIfNeeded();
                        }
                    }
                });
            }
        }
    }

    public Date getUtcDate() {
        return utcDate;
    }

    /**
     * Decides whether to ask for a rating: only on launches 3, 6, 9 and so on, at most three
     * attempts, and never after the user chose to rate; the callback receives false whenever no
     * dialog is shown.
     */
    boolean maybeShowRatingPrompt(final BooleanCallback callback) {
        if (appState.getLaunchCount() < 3) {
            if (callback != null) {
                callback.onResult(false);
            }

            return false;
        }
        // rate every 3rd launch
        if (appState.getLaunchCount() % 3 != 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        SharedPreferences prefs =
                getPreferences();
        boolean dontAskAgain = prefs.getBoolean(PREF_DONT_RATE_AGAIN, false);
        // The attempt counter increases on each eligible launch; for example launches 3, 6 and 9
        // give attempts 1 to 3, and launch 12 gives 4, sets the flag and shows nothing.
        long numAttempts = prefs.getLong(PREF_RATE_ATTEMPT, 0) + 1;// save the new value
        prefs.edit().putLong(PREF_RATE_ATTEMPT, numAttempts).apply();
        if (numAttempts > 3) {
            // dont prompt more than 3 times
            prefs.edit().putBoolean(PREF_DONT_RATE_AGAIN, true).apply();
            dontAskAgain = true;
        }
        if (dontAskAgain) {
            if (callback != null) {
                callback.onResult(false);
            }

            return false;
        }
        String ratingTxt = "If you like this app please take a moment to rate it. Thank you for your support.";
        showRatingDialog(ratingTxt, callback);
        return true;
    }

    /**
     * Delays showing an interstitial briefly off the main thread so a just-requested ad has time
     * to load, then shows it from the main thread; the weak reference lets the activity be
     * collected while the task waits.
     */
    static class InterstitialLoadTask extends
            AsyncTask<Boolean, Object, Object> {
        final WeakReference<MainActivity> activityRef;
        final boolean quitApp;

        public InterstitialLoadTask(MainActivity activity, boolean quitApp) {
            super();
            activityRef = new WeakReference<>(activity);
            this.quitApp = quitApp;
        }

        @Override
        protected Object doInBackground(Boolean... adLoaded) {
            // The wait is 3000 ms normally and 500 ms when the caller reports that the ad is
            // already loaded.
            long sleepTimeMs = 3000;
            if (adLoaded != null && adLoaded[0]) {
                // shorter wait when the ad is already loaded
                sleepTimeMs = 500;
            }
            try {
                Thread.sleep(sleepTimeMs);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs on the main thread after the wait, and only if the activity is still alive.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            MainActivity activity = activityRef.get();
            if (AppUtils.isActivityAlive(activity)) {
                activity.showProgress(false);
                activity.showInterstitialIfLoaded(quitApp);
            }
        }

        /**
         * Only the quit path shows the progress bar; both paths request the in-app interstitial,
         * which loadInterstitial skips if one is already held.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity activity = activityRef.get();
            if (AppUtils.isActivityAlive(activity)) {
                if (quitApp) {
                    activity.showProgress(true);
                }

                activity.loadInterstitial();
            }
        }
    }

    /**
     * Runs one section's data fetch on a background thread and delivers the result to the activity
     * on the main thread, keeping only a weak reference to it.
     */
    public static class DataFetchTask extends
            AsyncTask<String, Object, Object> {
        final WeakReference<MainActivity> activityRef;
        final String viewText;

        public DataFetchTask(MainActivity activity, String viewText) {
            super();
            activityRef = new WeakReference<>(activity);
            this.viewText = viewText;
        }

        @Override
        protected Object doInBackground(String... strings) {
            // This string is returned instead of data when the activity is gone by the time the
            // background work starts.
            Object result = "error: no activity";
            MainActivity activity = activityRef.get();
            if (AppUtils.isActivityAlive(activity)) {
                long startTime =
                        System.currentTimeMillis();
                result = activity.fetchDataForType(
                        viewText, strings);
                long endTime =
                        System.currentTimeMillis();
                activity.debugLog(
                        "Type: " + viewText + ", took: "
                        + (endTime - startTime) / 1000
                        + "seconds");
            }
            return result;
        }

        /**
         * Hides the progress bar and delivers the result only while the activity is alive;
         * onDataFetched then casts it to the section's list type.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            MainActivity activity = activityRef.get();
            if (AppUtils.isActivityAlive(activity)) {
                activity.showProgress(false);
                if (viewText != null) {
                    activity.onDataFetched(result, viewText);
                }

            }
        }

        /**
         * Shows the progress bar on the main thread before the fetch starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity activity = activityRef.get();
            if (AppUtils.isActivityAlive(activity)) {
                activity.showProgress(true);
                if (viewText != null) {
                    activity.onFetchStarted(viewText);
                }

            }
        }
    }

    /**
     * Drawer handler taking a View; it behaves the same as the MenuItem overload, closing the
     * drawer and asking for quit confirmation.
     */
    public void exitApp(View view) {
        closeDrawer();
        showQuitDialog();
    }
}
