/*
 * Base for tab fragments. After activity creation it records the shown tab in the activity's
 * preferences and applies settings when the user has just left the settings tab. It then caches
 * the odds format and loads a banner sized by tab. Subclasses supply the tab name.
 */
package com.galleto.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galleto.MainActivity;
import com.galleto.utils.AppUtils;

public abstract class AbstractFragment extends Fragment {

    String oddsFormat;

    private boolean isTipsTab(String tabName) {

        return "tips".equalsIgnoreCase(tabName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            logDebug("error: no activity");

            return;
        }

        String currTab = getTabName();
        logDebug("onActivityCreated: " + currTab);

        SharedPreferences prefs = getMainActivity().getPreferences();

        // remember the current tab; leaving the settings tab applies its changes
        String previousTab = prefs.getString("selected_tab", currTab);
        prefs.edit()
                .putString("selected_tab", currTab)
                .apply();

        if (previousTab != null && previousTab.equals("settings")) {
            getMainActivity().updateSettingsPrefs();
        }

        oddsFormat = getMainActivity().getOddsFormat();

        // Ads load only once the activity reports started. The tips tab gets the regular banner
        // and every other tab the large one.
        if (getMainActivity().isStarted()) {
            if (isTipsTab(currTab)) {

                getMainActivity().loadBannerAd();
            } else {

                getMainActivity().loadLargeBannerAd();
            }
        }
    }

    public MainActivity getMainActivity() {

        return (MainActivity) getActivity();
    }

    abstract String getTabName();

    void logDebug(String s) {}
}
