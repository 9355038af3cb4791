/*
 * Fills the app info screen after the base setup. It shows a status line from LaunchState's unlock
 * and ad-removal state, and a version line that changes text when a newer live version code is
 * stored. It also shows the device ids and social links read from preferences with built-in
 * defaults. It ends by asking the activity for an interstitial under the info key.
 */
package com.galleto.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleto.R;
import com.galleto.components.LaunchState;
import com.galleto.utils.AppUtils;

import java.util.Calendar;

public class AppInfoFragment extends AbstractFragment {

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


            String statusText = "Status: ";

            // The base method's early return does not end this one, so the view is checked again
            // before any lookups.
            if (getView() == null
                    ) {
                return;
            }


            LaunchState state = new LaunchState(getMainActivity());
            long unlockExpiryTime = state.getUnlockExpiryTime();

            boolean isUnlocked = state.isUnlocked();
            if (isUnlocked) {
                // A positive expiry appends Date.toString in the device time zone. Zero or less
                // means unlocked with no end, giving Status: Unlocked.
                if (unlockExpiryTime > 0) {
                    statusText += "Unlocked until ";

                    Calendar expiry = Calendar.getInstance();
                    expiry.setTimeInMillis(state.getUnlockExpiryTime());
               statusText += expiry.getTime().toString();
            } else {
                    statusText += "Unlocked";
                }
            } else {
                statusText += "Locked";
            }

                // Appended after either branch, so the text can read Status: Locked (no ads).
                if (state.isAdsRemoved()) {
                    statusText += " (no ads)";
                }
        TextView versionText = getView().findViewById(R.id.versionText);

            // a newer live version code switches to the "update available" text
            long liveCode = getMainActivity().getPreferences().getLong("vcode_live", state.getVersionCode());
            // A missing vcode_live entry defaults to the installed code, so no update shows. For
            // example, a stored 42 against an installed 41 selects versionTextWithUpdate.
            boolean hasUpdate = liveCode > state.getVersionCode();
            int txtRes = hasUpdate ? R.string.versionTextWithUpdate : R.string.versionText;

            // Flag 0 is FROM_HTML_MODE_LEGACY on API 24 and up. Older releases only have the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                versionText.setText(Html.fromHtml(getString(txtRes, state.getVersionName()), 0));
            } else {
                versionText.setText(Html.fromHtml(getString(txtRes, state.getVersionName())));
            }

            versionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    getMainActivity().openRatePage();
                }
            });

        TextView statusTextView = getView().findViewById(R.id.statusText);

        statusTextView.setText(statusText);

        TextView idTextView = getView().findViewById(R.id.idText);


            String idText = "Id: " + state.getAndroidId() + "/" + state.getDeviceId();
            idTextView.setText(idText);


            // A missing preference falls back to the fixed default link.
            String twitterUrl = getMainActivity().getPreferences().getString("twitter_url", "https://twitter.com/sample_tips_feed");
        TextView twitterText = getView().findViewById(R.id.twitterText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                twitterText.setText(Html.fromHtml(getString(R.string.twitterHtmlText, twitterUrl), 0));
            } else {
                twitterText.setText(Html.fromHtml(getString(R.string.twitterHtmlText, twitterUrl)));
            }

            String instaUrl = getMainActivity().getPreferences().getString("insta_url_key", "https://instagram.com/sample_tips");
        TextView instaText = getView().findViewById(R.id.instaText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                instaText.setText(Html.fromHtml(getString(R.string.instaHtmlText, instaUrl), 0));
            } else {
                instaText.setText(Html.fromHtml(getString(R.string.instaHtmlText, instaUrl)));
            }




        // The activity is checked again before the interstitial request.
        if (AppUtils.isActivityAlive(getMainActivity())) {
            getMainActivity().maybeShowInterstitial("info");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.content_app_info, container, false);
    }

    /**
     * Not equal to tips, so the base class loads the large banner for this screen.
     */
    @Override String getTabName() {

        return "app_info";
    }


}
