/*
 * Home tab: inflates the home layout and, once the activity is alive, lets it consider an
 * interstitial for "info".
 */
package com.galleto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galleto.R;
import com.galleto.components.LaunchState;
import com.galleto.utils.AppUtils;

public class HomeFragment extends AbstractFragment {

    @Override
    String getTabName() {
        return "home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing below runs until the view exists.
        if (getView() == null) {
            return;
        }
        final LaunchState launchState = new LaunchState(getMainActivity());

        // Guards the interstitial call against a finished activity.
        if (AppUtils.isActivityAlive(getMainActivity())) {
            getMainActivity().maybeShowInterstitial("info");
        }
    }

}
