package com.galleto;

import android.content.SharedPreferences;

import com.galleto.components.BooleanCallback;
import com.galleto.utils.AppUtils;

/**
 * Asks whether ads may be personalised and keeps the answer in the activity's preferences. It
 * applies while the app shows ads.
 */
public class ConsentManager {

    private static final String PREF_PERSONALIZED_ADS = "personalized_ads";

    private final MainActivity activity;

    private ConsentManager(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The form is shown once on its own, while consent applies and no answer is stored.
     */
    public static ConsentManager create(final MainActivity activity) {
        final ConsentManager manager = new ConsentManager(activity);
        if (manager.isApplicable() && !manager.getPreferences().contains(PREF_PERSONALIZED_ADS)) {
            manager.showConsentForm();
        }
        return manager;
    }

    public boolean isApplicable() {
        return !getPreferences().getBoolean("ads_removed", false);
    }

    public void showConsentForm() {
        debugLog("showConsentForm");
        AppUtils.showConfirmDialog(activity,
                "Ads consent",
                "The app is free thanks to ads. May our ad partners show you ads that fit your interests? "
                        + "You can change your choice at any time from the menu.",
                "Personalised ads", "Non-personalised ads", new BooleanCallback() {
                    @Override
                    public void onResult(final boolean personalized) {
                        getPreferences().edit().putBoolean(PREF_PERSONALIZED_ADS, personalized).apply();
                    }
                });
    }

    public boolean isPersonalizedAdsAllowed() {
        return getPreferences().getBoolean(PREF_PERSONALIZED_ADS, false);
    }

    private SharedPreferences getPreferences() {
        return activity.getPreferences();
    }

    private void debugLog(final String message) {
    }
}
