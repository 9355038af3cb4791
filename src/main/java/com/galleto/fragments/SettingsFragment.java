/*
 * Settings screen built from the settings XML. Once its activity is alive, it records "settings"
 * as the selected tab, loads a large banner and may show an interstitial.
 */
package com.galleto.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.galleto.MainActivity;
import com.galleto.R;
import com.galleto.utils.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a MainActivity, or this cast fails.
        final MainActivity ac = (MainActivity) getActivity();
        if (AppUtils.isActivityAlive(ac)) {
            ac.getPreferences().edit().putString("selected_tab", "settings").apply();

            ac.loadLargeBannerAd();

            ac.maybeShowInterstitial("settings");
        }
    }

}
