/*
 * Shows one "streak" challenge at a time from a list supplied by a shared PickViewModel, and lets
 * the user step through the list with the header buttons. Each LiveData emission replaces the list
 * and re-picks the entry at currentIndex. It then calls updateNavigation, which sets the header
 * and button visibility and then calls bindChallenge to fill and colour the detail views. A recent
 * open challenge can be marked locked; while it is locked and a reveal is required, its match and
 * tip stay hidden behind a reveal button that plays a rewarded ad. Revealed challenge ids are
 * saved in preferences, so they stay open across emissions and app restarts.
 */
package com.galleto.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galleto.R;
import com.galleto.components.PickViewModel;
import com.galleto.dto.XChallengeEntity;
import com.galleto.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class ChallengeFragment extends AbstractFragment {

    /**
     * Ad unit ids; loadRewardedAd picks one at random on each load.
     */
    private static final String[] adUnitIds = new String[]{
            "ca-app-pub-0000000000000000/0000000001",
            "ca-app-pub-0000000000000000/0000000002",
            "ca-app-pub-0000000000000000/0000000003"
    };

    /**
     * Holds the loaded rewarded ad. It is null when nothing has loaded, loading failed, or the ad
     * has already been shown. startRevealFlow and showRewardedAd test it to decide whether to wait
     * or show.
     */
    RewardedAd rewardedAd;

    /**
     * Read from the "streak_ads_enabled" preference in onActivityCreated, default false; when
     * false, isRevealRequired returns false and no ad is preloaded.
     */
    private boolean streakAdsEnabled;

    /**
     * True only when the "unlocked" preference is set and the activity does not report a global
     * unlock; while true, no challenge needs a reveal.
     */
    private boolean unlocked;

    private Button prevButton;
    private Button nextButton;
    private Button revealButton;

    private TextView pickNumText;
    private TextView challengeNumText;

    private TextView descText;
    private TextView matchText;
    private TextView dateText;
    private TextView tipText;
    private TextView scoreText;
    private TextView statusText;
    private TextView topRecordText;

    private XChallengeEntity currentChallenge;
    /**
     * Counts show attempts since the last unlock. showRewardedAd increments it and unlockChallenge
     * resets it to zero. From the second attempt on, a missing or failing ad unlocks the challenge
     * instead of showing a toast.
     */
    private final AtomicInteger adAttempts = new AtomicInteger(0);
    /**
     * Replaced wholesale on each emission; index 0 is shown first, and the prev button walks
     * toward higher indices.
     */
    private List<XChallengeEntity> challenges = new ArrayList<>();
    /**
     * Position of currentChallenge in challenges; it is kept across emissions and only clamped,
     * never reset to zero.
     */
    private int currentIndex = 0;

    @Override
    String getTabName() {
        return "challenge";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_challenge, container, false);
    }

    /**
     * The placeholder from createPlaceholderChallenge has the tip "N/A", so an empty list always
     * shows the no-data header.
     */
    private boolean hasNoChallenge() {
        return currentChallenge == null
                || AppUtils.isSameText(currentChallenge.getTip(), "N/A");
    }

    /**
     * True with three or more entries; onActivityCreated passes the negation to
     * fetchChallengeIfNeeded.
     */
    private boolean hasEnoughChallenges() {
        return this.challenges != null && this.challenges.size() > 2;
    }

    private void showDetailViews() {
        descText.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        scoreText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        topRecordText.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on every LiveData emission. currentIndex is kept, so a new list is read at the index
     * the user was browsing, or at its last entry when the new list is shorter.
     */
    private void onChallengesFetched(final List<XChallengeEntity> challenges) {
        // Emissions can arrive after the view or activity is gone, when the views written below
        // can no longer be used, so the emission is dropped.
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            return;
        }

        logDebug("onDataFetched");
        this.challenges = challenges;
        if (this.challenges.isEmpty()) {
            // An empty list shows a placeholder and leaves currentIndex unchanged.
            currentChallenge = createPlaceholderChallenge();
        } else {
            currentIndex = Math.min(currentIndex, challenges.size() - 1);
            currentChallenge = challenges.get(currentIndex);
            // Only "open" challenges are locked, and only when fewer than 100 minutes run from the
            // challenge date to the activity's UTC time. Example: dated 12:00 with UTC time 13:10
            // gives 70 minutes, so it is locked; at 13:45 it gives 105, so it is not locked here.
            // A date after the current time gives a negative count and also locks. The flag is set
            // again on every emission, so the saved id set is what keeps a revealed challenge
            // open.
            if (AppUtils.isSameText(currentChallenge.getStatus(), "open")) {
                final DateTime date = new DateTime(currentChallenge.getDate());
                if (Minutes.minutesBetween(date, new DateTime(getMainActivity().getUtcDate())).getMinutes() < 100) {
                    currentChallenge.setLocked(true);
                }
            }
        }

        String text = getString(R.string.challengeHint);
        Spanned msg;
        // From API 24 the fromHtml overload that takes a flag is used; older releases only have
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            msg = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            msg = Html.fromHtml(text);
        }

        AppUtils.showDialogOnce(getMainActivity(), "Winning \"Streak\" Challenge", msg, "challenge_hint_0", null);

        // currentChallenge is set on both branches above, so updateNavigation and bindChallenge
        // get a non-null challenge from here.
        updateNavigation();
    }

    /**
     * Waits for a rewarded ad that is still loading: it shows a progress dialog, sleeps on a
     * background thread, then asks the fragment to show the ad. The fragment is held through a
     * WeakReference so the pending task does not keep it reachable, and each callback checks that
     * it is still present with a live activity.
     */
    public static class DelayedRevealTask extends AsyncTask<String, String, String> {

        final WeakReference<ChallengeFragment> fragmentRef;

        /**
         * Created only when the activity was alive in onPreExecute, so onPostExecute checks it for
         * null before dismissing.
         */
        ProgressDialog loadingDialog;

        public DelayedRevealTask(ChallengeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // give the rewarded ad time to load
                Thread.sleep(7000);
            } catch (InterruptedException ignore) {

            }
            // An interrupted sleep is ignored and the task still returns, so onPostExecute runs
            // and tries to show the ad either way.
            return "OK";
        }

        @Override
        protected void onPreExecute() {
            ChallengeFragment fragment = fragmentRef.get();
            if (fragment != null && AppUtils.isActivityAlive(fragment.getMainActivity())) {
                loadingDialog = new ProgressDialog(fragment.getMainActivity());
                loadingDialog.setTitle("Loading");
                loadingDialog.setMessage("One sec...");
                loadingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String status) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ChallengeFragment fragment = fragmentRef.get();
            if (fragment != null && AppUtils.isActivityAlive(fragment.getMainActivity())) {
                // showRewardedAd checks again for a loaded ad; if loading has not finished, it
                // counts this as a failed attempt.
                fragment.showRewardedAd();
            }
        }
    }

    /**
     * The rewarded ad needs the network, so a required reveal is refused offline. When no reveal
     * is required, the challenge is unlocked straight away.
     */
    private void onRevealClicked() {
        if (isRevealRequired()) {
            if (AppUtils.isOnline(getContext())) {
                startRevealFlow();
            } else {
                AppUtils.showToast(getContext(), "Network error, please make sure you have Internet connection and try again", Toast.LENGTH_SHORT);
            }
        } else {
            unlockChallenge();
        }
    }

    /**
     * Returns the stored set of revealed ids, or a new empty set when none is saved. The returned
     * set must not be changed in place, so unlockChallenge edits a copy.
     */
    private Set<String> getUnlockedIds() {
        return getMainActivity().getPreferences().getStringSet("unlocked_ids_streak", new HashSet<String>());
    }

    private void bindChallenge(final @NonNull XChallengeEntity currentChallenge) {
        // Falls back to plain green when no activity is available to resolve the colour resource.
        int greenColor = Color.GREEN;
        if (AppUtils.isActivityAlive(getActivity())) {
            greenColor = ContextCompat.getColor(getActivity(), R.color.green);
        }
        int color;
        // The status picks one colour for all detail texts: "lost" is red, "won" green, "void"
        // gray, and anything else, "open" included, black.
        if (AppUtils.isSameText(currentChallenge.getStatus(), "lost")) {
            color = Color.RED;
        } else if (AppUtils.isSameText(currentChallenge.getStatus(), "won")) {
            color = greenColor;
        } else if (AppUtils.isSameText(currentChallenge.getStatus(), "void")) {
            color = Color.GRAY;
        } else {
            color = Color.BLACK;
        }
        descText.setText(currentChallenge.getDesc());
        descText.setTextColor(color);
        if (isRevealRequired()) {
            matchText.setVisibility(View.INVISIBLE);
            tipText.setVisibility(View.INVISIBLE);
            revealButton.setVisibility(View.VISIBLE);
        } else {
            revealButton.setVisibility(View.INVISIBLE);
            matchText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        }
        // Match and tip text are set even while hidden, so unlockChallenge can reveal them by
        // changing visibility alone, without rebinding.
        matchText.setText(currentChallenge.getMatch());
        matchText.setTextColor(color);
        tipText.setText("Tip: " + currentChallenge.getTip());
        tipText.setTextColor(color);
        // The date is formatted in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        String dateStr = sdf.format(currentChallenge.getDate());
        dateText.setText(dateStr);
        dateText.setTextColor(color);
        scoreText.setText("Result: " + currentChallenge.getResult());
        scoreText.setTextColor(color);
        statusText.setText("Status: " + currentChallenge.getStatus());
        statusText.setTextColor(color);
        topRecordText.setText("Best Streak: " + currentChallenge.getMaxRecord() + " games");
        // The best-streak line is blue whatever the status.
        topRecordText.setTextColor(Color.BLUE);
        if (AppUtils.isActivityAlive(getMainActivity())) {
            // The share text is read back from the views, so it must follow the setText calls
            // above; a hidden match and tip are still included.
            String shareText = matchText.getText().toString() + "\n" + tipText.getText().toString();
            shareText += "\n" + descText.getText().toString();
            shareText += "\n" + dateText.getText().toString();
            shareText += "\n\nFree Android app:: https://play.google.com/store/apps/details?id=com.galleto";
            getMainActivity().setupShareAction(null, shareText);
        }
        if (getView() != null) {
            ImageView imgView = getView().findViewById(R.id.ch_status_icon);
            // The icon follows the chosen colour: a check for green, a delete icon for red, and
            // hidden for every other colour.
            if (color == greenColor) {
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageResource(R.drawable.ic_checked);
            } else if (color == Color.RED) {
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageResource(android.R.drawable.ic_delete);
            } else {
                imgView.setVisibility(View.INVISIBLE);
                imgView.setImageResource(android.R.drawable.ic_menu_recent_history);
            }
        }
    }


    /**
     * Callers must set currentChallenge first, because bindChallenge at the end requires it to be
     * non-null.
     */
    private void updateNavigation() {
        if (hasNoChallenge()) {
            challengeNumText.setText(getString(R.string.noDataAvailable));
            pickNumText.setText("");
        } else {
            pickNumText.setText("Game #" + currentChallenge.getPickNumber());
            challengeNumText.setText("Streak #" + currentChallenge.getChallengeNumber());
        }
        // Prev shows only when an entry exists after currentIndex, and next only when currentIndex
        // is above zero. Example: with three entries, index 0 shows only prev, index 2 only next,
        // and index 1 both.
        if (challenges.size() > currentIndex + 1) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.GONE);
        }
        if (currentIndex == 0) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        showDetailViews();
        bindChallenge(currentChallenge);

        // Every navigation step and every emission passes through here, so each gives the activity
        // a chance to show an interstitial for "challenge".
        getMainActivity().maybeShowInterstitial("challenge");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            logDebug("error: no activity");
            return;
        }

        // Both flags are read before binding, because isRevealRequired depends on them.
        streakAdsEnabled = getMainActivity().getPreferences().getBoolean("streak_ads_enabled", false);
        unlocked = getMainActivity().getPreferences().getBoolean("unlocked", false)
                && !getMainActivity().isGlobalUnlocked();

        // Detail views are bound before the observer is registered, because onChallengesFetched
        // writes to them.
        bindViews();

        final RelativeLayout header = getView().findViewById(R.id.challenge_header);
        prevButton = header.findViewById(R.id.btn_prevX);
        nextButton = header.findViewById(R.id.btn_nextX);
        pickNumText = header.findViewById(R.id.pick_num);
        challengeNumText = header.findViewById(R.id.challenge_num);

        // Prev steps to the next higher index; outside the list it shows a toast instead.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (challenges != null && challenges.size() > currentIndex + 1 && currentIndex >= 0) {
                    currentIndex++;
                    currentChallenge = challenges.get(currentIndex);
                    nextButton.setVisibility(View.VISIBLE);
                    updateNavigation();
                } else {
                    AppUtils.showToast(getContext(), "Not available at this time", Toast.LENGTH_SHORT);
                }
            }
        });

        // Next steps one place toward index 0 and refuses at index 0.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (challenges != null && challenges.size() > currentIndex && currentIndex > 0) {
                    currentIndex--;
                    currentChallenge = challenges.get(currentIndex);
                    prevButton.setVisibility(View.VISIBLE);
                    updateNavigation();
                } else {
                    AppUtils.showToast(getContext(), "Not available at this time", Toast.LENGTH_SHORT);
                }
            }
        });

        if (getMainActivity().isStarted()) {
            // An ad is preloaded only when reveals may be needed, so a later tap on reveal can
            // show it without waiting.
            if (streakAdsEnabled && !unlocked) {
                loadRewardedAd();
            }
            PickViewModel viewModel = new ViewModelProvider(getMainActivity()).get(PickViewModel.class);
            // Observing with the view lifecycle owner stops updates once the view is destroyed; a
            // null list is treated as empty and so yields the placeholder.
            viewModel.getChallenges().observe(getViewLifecycleOwner(), new Observer<List<XChallengeEntity>>() {
                @Override
                public void onChanged(@Nullable List<XChallengeEntity> items) {
                    onChallengesFetched(items != null ? items : new ArrayList<>());
                }
            });
            // Passes true when the list held at this point has two or fewer entries.
            getMainActivity().fetchChallengeIfNeeded(!hasEnoughChallenges());
        } else {
            getMainActivity().showDataNotLoadedDialog();
        }
    }

    private void bindViews() {
        if (getView() == null) {
            return;
        }
        descText = getView().findViewById(R.id.ch_desc);
        matchText = getView().findViewById(R.id.ch_match);
        dateText = getView().findViewById(R.id.ch_date);
        tipText = getView().findViewById(R.id.ch_tip);
        scoreText = getView().findViewById(R.id.ch_score);
        statusText = getView().findViewById(R.id.ch_status);
        topRecordText = getView().findViewById(R.id.ch_top_record);
        revealButton = getView().findViewById(R.id.btn_reveal);
        // Every reveal tap is routed through onRevealClicked, which decides between showing an ad
        // and unlocking directly.
        if (revealButton != null) {
            revealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRevealClicked();
                }
            });
        }
    }

    /**
     * Its "N/A" tip makes hasNoChallenge true, and each call gets a fresh random id for the
     * unlocked-id check.
     */
    private XChallengeEntity createPlaceholderChallenge() {
        XChallengeEntity challengeEntity = new XChallengeEntity();
        challengeEntity.setMatch("Coming soon... stay tuned!");
        challengeEntity.setDate(new Date());
        challengeEntity.setMaxRecord(0);
        challengeEntity.setDesc("N/A");
        challengeEntity.setId(UUID.randomUUID().toString());
        challengeEntity.setResult("N/A");
        challengeEntity.setStatus("Open");
        challengeEntity.setTip("N/A");
        challengeEntity.setPickNumber(1);
        return challengeEntity;
    }

    /**
     * Set just before each show. Dismissal clears the ad and preloads the next one. A failure to
     * show is counted like a missing ad: a toast on the first attempt, an unlock from the second
     * on. Clearing on show stops the same ad from being shown again.
     */
    private void setAdCallbacks() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                logDebug("onRewardedAdClosed");
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                logDebug("onRewardedAdFailedToShow: " + adError.getMessage());
                int attempts = adAttempts.get();
                if (attempts < 2) {
                    AppUtils.showToast(getContext(), "Something went wrong, please restart the app and try again", Toast.LENGTH_SHORT);
                } else {
                    rewardedAd = null;
                    unlockChallenge();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                rewardedAd = null;
            }
        });
    }

    private void loadRewardedAd() {
        // The unit index comes from AppUtils.randomInt with the array length.
        String pickedAdUnit = adUnitIds[AppUtils.randomInt(adUnitIds.length)];
        RewardedAd.load(getMainActivity(), pickedAdUnit,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final RewardedAd ad) {
                        // Load callbacks only store or clear the ad and show nothing, so a reveal
                        // waiting in DelayedRevealTask picks the ad up when its wait ends.
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
                        logDebug("onRewardedAdFailedToLoad: " + adError.getMessage());
                        rewardedAd = null;
                    }
                });
    }

    private void showRewardedAd() {
        // The attempt is counted before the check, so the first try sees 1. Example: ad missing on
        // the first tap gives 1 and a toast; on the second tap it gives 2 and the challenge
        // unlocks without an ad.
        adAttempts.incrementAndGet();
        if (!AppUtils.isActivityAlive(getMainActivity()) || rewardedAd == null) {
            logDebug("The rewarded ad wasn't loaded yet.");
            int attempts = adAttempts.get();
            if (attempts < 2) {
                AppUtils.showToast(getContext(), "Failed to load ad, please try again", Toast.LENGTH_SHORT);
            } else {
                unlockChallenge();
            }
            return;
        }
        getMainActivity().resetAdShowCount();
        setAdCallbacks();
        // Only the earned-reward callback unlocks here; dismissal and show failure are handled by
        // the callbacks set just above.
        rewardedAd.show(getMainActivity(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull final RewardItem rewardItem) {
                logDebug("onUserEarnedReward");
                unlockChallenge();
            }
        });
    }


    /**
     * Package-private. Any one failing condition, such as reveal ads disabled or the id already
     * saved, lets match and tip show directly.
     */
    boolean isRevealRequired() {
        if (!AppUtils.isActivityAlive(getMainActivity())) {
            return false;
        }
        if (unlocked) {
            return false;
        }
        boolean required = this.streakAdsEnabled &&
                (currentChallenge != null
                        && currentChallenge.isLocked()
                        && AppUtils.isSameText(this.currentChallenge.getStatus(), "open")
                        && !getUnlockedIds().contains(currentChallenge.getId())
                );

        return required;
    }

    private void startRevealFlow() {
        if (rewardedAd != null) {
            showRewardedAd();
        } else {
            // Starts a load, then waits a fixed seven seconds in DelayedRevealTask before trying
            // to show whatever has loaded by then.
            loadRewardedAd();
            DelayedRevealTask task = new DelayedRevealTask(this);
            task.execute();
        }
    }

    private void unlockChallenge() {
        // The count is reset on every unlock, including the fallback unlocks after failed ads, so
        // the next locked challenge starts from zero.
        adAttempts.set(0);
        if (currentChallenge != null && AppUtils.isActivityAlive(getMainActivity())) {
            currentChallenge.setLocked(false);
            // The set from getStringSet must not be changed in place, so a copy gets the new id
            // and is written back with apply.
            Set<String> uids = new HashSet<>(getUnlockedIds());
            uids.add(currentChallenge.getId());
            getMainActivity().getPreferences().edit().putStringSet("unlocked_ids_streak", uids).apply();
            // The reveal is done by visibility only, since bindChallenge already set the match and
            // tip text.
            revealButton.setVisibility(View.INVISIBLE);
            matchText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            AppUtils.showToast(getMainActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT);
        }
    }

}
