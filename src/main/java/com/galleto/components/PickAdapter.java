/*
 * Binds betting picks to list rows and keeps a locked pick's tip and odds hidden until a rewarded
 * video unlocks it. The view button or status icon opens a details dialog that decrypts the pick's
 * tip and odds with a key built from cipherSalt and the pick id. The video button runs
 * tryUnlockWithVideo, which shows a loaded rewarded ad at once, or starts a load and waits in
 * LoadingTask before calling showAdForTip. Earning the reward, or failing to get an ad on repeated
 * attempts, leads to unlockTip, which saves the id in SharedPreferences and reports to
 * MainActivity. rewardedAd, rewardAttempts and the last-clicked row's buttons are state shared
 * across these calls.
 */
package com.galleto.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galleto.MainActivity;
import com.galleto.R;
import com.galleto.dto.XPickEntity;
import com.galleto.network.DesStringCipher;
import com.galleto.utils.AppUtils;
import com.galleto.utils.OddsFormat;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("InflateParams")
public class PickAdapter extends ArrayAdapter<XPickEntity> {

    /**
     * loadRewardedAd picks one of these unit ids at random for each load request.
     */
    private static final String[] adUnitIds = {
            "REWARDED_AD_UNIT_ID_1",
            "REWARDED_AD_UNIT_ID_2",
            "REWARDED_AD_UNIT_ID_3"
    };

    /**
     * SharedPreferences file that holds the unlocked pick ids and the reward-ad switch; it is read
     * in the constructor and written in unlockTip.
     */
    private static final String PREF_BASE = "top_picks_cfg";
    private static final String KEY_UNLOCKED_IDS = "unlocked_ids";
    private static final String KEY_REWARD_ACTIVE = "reward_ads_enabled";

    private final MainActivity activity;
    private final int layoutRes;
    /**
     * Ids of picks unlocked by a rewarded ad. This is a mutable copy of the stored set, because
     * the set returned by getStringSet must not be modified; additions reach storage only when
     * unlockTip writes the whole set back.
     */
    private final Set<String> unlockedIds;
    /**
     * Joined as cipherSalt + '-' + pick id to build the DesStringCipher that decrypts each pick's
     * tip and odds.
     */
    private final String cipherSalt;
    /**
     * Read by getCount and getView. ArrayAdapter's own methods, such as getItem, still use the
     * list given to the constructor, so the two stay in step only while they are the same list.
     */
    private List<XPickEntity> entities = new ArrayList<>();
    private String oddsFormat;
    /**
     * Starts from isPaid; while true, isLocked reports no pick as locked.
     */
    private boolean showAllTips;
    /**
     * Read once at construction. When false, no ad is preloaded and locked picks show the view
     * button instead of the video button.
     */
    private final boolean rewardAdsEnabled;

    /**
     * Counts showAdForTip calls since the last unlock. Below 2 a missing ad or a failed show only
     * shows a toast; at 2 or more the pick is unlocked anyway.
     */
    private final AtomicInteger rewardAttempts = new AtomicInteger(0);
    /**
     * Set by a row's click listeners before the dialog or unlock flow starts, so that unlockTip
     * can swap that row's buttons without looking the row up.
     */
    private volatile Button viewTipButton;
    private volatile Button watchVideoButton;

    /**
     * Currently loaded rewarded ad, or null while none is ready. The load callback sets it; it is
     * cleared once shown, after dismissal, on load failure, and on a failed show from the second
     * attempt on.
     */
    RewardedAd rewardedAd;

    /**
     * The context must be a MainActivity because it is cast. An ad is preloaded only when the
     * stored reward switch is on.
     */
    public PickAdapter(final Context context, final List<XPickEntity> picks, final String cipherSalt, boolean isPaid) {
        super(context, R.layout.pick_item, picks);
        this.activity = (MainActivity) context;
        this.layoutRes = R.layout.pick_item;
        this.cipherSalt = cipherSalt;
        this.showAllTips = isPaid;
        this.setEntities(picks);
        this.unlockedIds = new HashSet<>(getPreferences().getStringSet(KEY_UNLOCKED_IDS, new HashSet<String>()));
        this.rewardAdsEnabled = getPreferences().getBoolean(KEY_REWARD_ACTIVE, false);

        if (rewardAdsEnabled) {
            loadRewardedAd();
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static final class ViewHolder {
        ImageView disciplineIcon;
        ImageView infoIcon;
        TextView matchText;
        TextView timeText;
        Button viewTipBtn;
        Button watchVideoBtn;
    }

    @Override
    public View getView(final int position, View mainView, final ViewGroup parent) {
        final XPickEntity tip = entities.get(position);
        ViewHolder holder;

        // Only a new row is inflated; a recycled row gets its holder back from the tag.
        if (mainView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mainView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.disciplineIcon = mainView.findViewById(R.id.discipline_icon);
            holder.infoIcon = mainView.findViewById(R.id.info_icon);
            holder.matchText = mainView.findViewById(R.id.match_data_main);
            holder.timeText = mainView.findViewById(R.id.time_data_main);
            holder.viewTipBtn = mainView.findViewById(R.id.btn_viewTip);
            holder.watchVideoBtn = mainView.findViewById(R.id.btn_watchVideo);
            mainView.setTag(holder);
        } else {
            holder = (ViewHolder) mainView.getTag();
        }

        // A null pick returns the row unchanged, so a recycled row keeps the contents it last
        // showed.
        if (tip == null) {
            return mainView;
        }

        final int tipColor = getTipColor(tip);

        if (tip.isActive()) {
            holder.infoIcon.setVisibility(View.GONE);
        } else {
            holder.infoIcon.setVisibility(View.VISIBLE);
        }

        mainView.setBackgroundColor(Color.WHITE);
        holder.disciplineIcon.setVisibility(View.VISIBLE);

        // A pick whose description is TODAY gets a fixed no-tips message; further down, its
        // buttons, time and discipline icon are hidden too.
        if (AppUtils.isSameText("TODAY", tip.getDescription())) {
            holder.matchText.setText("No active tips available.\nPlease check again later or tomorrow.");
        } else {
            holder.matchText.setText(tip.getMatchTitle());
        }

        // The discipline is upper-cased before matching; unknown sports fall back to the award
        // icon.
        final int disciplineIconRes = getSportIcon(tip.getDiscipline().toUpperCase());
        holder.disciplineIcon.setImageResource(disciplineIconRes);

        if (AppUtils.isSameText("TODAY", tip.getDescription())) {
            holder.viewTipBtn.setVisibility(View.GONE);
            holder.watchVideoBtn.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            holder.disciplineIcon.setVisibility(View.GONE);
        } else {
            // getStatusIcon returns -1 for any pick that is not won, lost, void, or
            // inactive-and-open. That hides the info icon; any other status makes it a tap target
            // for the details dialog.
            final int statusIconRes = getStatusIcon(tip);
            if (statusIconRes > 0) {
                holder.infoIcon.setVisibility(View.VISIBLE);
                holder.infoIcon.setImageResource(statusIconRes);

                holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetailsDialog(tip, disciplineIconRes, tipColor);
                        if (AppUtils.isActivityAlive(activity)) {
                            activity.maybeShowInterstitial("tips");
                        }
                    }
                });
            } else  {
                holder.infoIcon.setVisibility(View.GONE);
            }
        }

        // The video button replaces the view button only for locked picks while reward ads are on.
        // Both visibilities are set in each branch because the row may be recycled from another
        // pick.
        final boolean locked = isLocked(tip);
        if (locked && rewardAdsEnabled) {
            holder.viewTipBtn.setVisibility(View.GONE);
            holder.watchVideoBtn.setVisibility(View.VISIBLE);

        } else {
            holder.watchVideoBtn.setVisibility(View.GONE);
            holder.viewTipBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind so that a recycled row acts on its current pick.
        // Each click records this row's buttons for unlockTip.
        holder.viewTipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewTipButton = holder.viewTipBtn;
                watchVideoButton = holder.watchVideoBtn;
                showDetailsDialog(tip, disciplineIconRes, tipColor);
                if (AppUtils.isActivityAlive(activity)) {
                    activity.maybeShowInterstitial("tips");
                }
            }
        });

        holder.watchVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchVideoButton = holder.watchVideoBtn;
                viewTipButton = holder.viewTipBtn;
                tryUnlockWithVideo(tip);
            }
        });

        // The TODAY hiding is repeated because the lock check above may have made one of the
        // buttons visible again.
        if (AppUtils.isSameText("TODAY", tip.getDescription())) {
            holder.viewTipBtn.setVisibility(View.GONE);
            holder.watchVideoBtn.setVisibility(View.GONE);
        }

        // The time is formatted in UTC whatever the device zone, giving for example "dd/MM/yyyy
        // 14:30 GMT" for a 14:30 UTC kickoff; with no date, the previous text stays on a recycled
        // row.
        if (tip.getDate() != null) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String dateStr = dateFormat.format(tip.getDate());
            holder.timeText.setText(dateStr + " GMT");
        }

        return mainView;
    }

    /**
     * Joins match, tip, odds, description and time with newlines, adds a store link, and opens the
     * system chooser for any app that accepts ACTION_SEND plain text.
     */
    private void shareTip(String time, String odd, String val, String desc, String match) {
        final String shareText = match + '\n' + val + '\n' + odd + '\n' + desc + '\n' + time + "\n\n" + "Free Android app:: " + "https://play.google.com/store/apps/details?id=com.galleto";
        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Betting Tip");
        getContext().startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Shows a progress dialog, waits 7 seconds off the main thread, then calls showAdForTip for
     * the pick. It holds the adapter weakly so a pending task does not keep it alive, and skips
     * the UI work if the adapter is gone or its activity is no longer alive.
     */
    public static class LoadingTask extends AsyncTask<XPickEntity, String, XPickEntity> {

        final WeakReference<PickAdapter> adapterRef;
        ProgressDialog progressDialog;

        public LoadingTask(final PickAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        protected XPickEntity doInBackground(final XPickEntity... params) {
            try {
                // Gives the rewarded ad time to load before showing it
                Thread.sleep(7000);
            } catch (final InterruptedException ignore) {}
            // Only the first pick passed to execute is used.
            return params[0];
        }

        @Override
        protected void onPostExecute(final XPickEntity tip) {
            // The dialog is null when onPreExecute returned early.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            final PickAdapter adapter = adapterRef.get();
            // The adapter's context is cast to Activity, which holds because the constructor
            // requires a MainActivity.
            if (adapter != null && AppUtils.isActivityAlive((Activity) adapter.getContext())) {
                adapter.showAdForTip(tip);
            }
        }

        @Override
        protected void onPreExecute() {
            final ArrayAdapter<XPickEntity> adapter = adapterRef.get();
            if (adapter == null || !AppUtils.isActivityAlive((Activity) adapter.getContext())) {
                return;
            }
            progressDialog = new ProgressDialog(adapter.getContext());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("One sec...");
            progressDialog.show();
        }
    }

    /**
     * Counts an attempt, then shows the loaded ad with callbacks bound to this pick; earning the
     * reward unlocks it. With no loaded ad, the first attempt only shows a toast and a later one
     * unlocks without an ad; for example, the counter goes 0→1 with a toast, then 1→2 and the pick
     * unlocks.
     */
    private void showAdForTip(final XPickEntity tip) {
        rewardAttempts.incrementAndGet();
        if (AppUtils.isActivityAlive(activity) && rewardedAd != null) {
            activity.resetAdShowCount();
            // Callbacks are attached before show so that dismissal and failure events reach this
            // pick.
            attachAdCallbacks(tip);
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    logEvent("onUserEarnedReward");
                    unlockTip(tip);
                }
            });
        } else {
            logEvent("The rewarded ad wasn't loaded yet.");

            if (rewardAttempts.get() < 2) {
                AppUtils.showToast(getContext(), "Failed to load ad, please try again", Toast.LENGTH_SHORT);
            } else {
                unlockTip(tip);
            }
        }
    }

    /**
     * Thin entry point that goes straight to the ad request.
     */
    private void requestUnlock(final XPickEntity tip) {
        requestAdForTip(tip);
    }

    /**
     * Decrypts tip and odds in place on the pick, fills the details layout in the pick's status
     * colour, masks tip and odds in red for locked picks, and shows the dialog with its contents
     * hidden behind a progress bar for 700 ms.
     */
    private void showDetailsDialog(final XPickEntity tip, final int icon, final int color) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layout = inflater.inflate(R.layout.details_view, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(layout);

        resolveTipValue(tip);
        // The decrypted odds are written back to the pick, so later reads of getOdds see the plain
        // value.
        final String number = DesStringCipher.create(cipherSalt + '-' + tip.getId()).decrypt(tip.getOdds());
        tip.setOdds(number);
        final TextView matchData = layout.findViewById(R.id.match_data);
        matchData.setTextColor(color);
        final boolean locked = isLocked(tip);
        if (AppUtils.isSameText("TODAY", tip.getDescription())) {
            matchData.setText("No active tips for " + tip.getDiscipline());
        } else {
            matchData.setText(tip.getMatchTitle());
        }

        final TextView descData = layout.findViewById(R.id.desc_data);
        descData.setTextColor(color);
        descData.setText(tip.getDiscipline() + " / " + tip.getDescription());
        final TextView pickData = layout.findViewById(R.id.pick_data);
        pickData.setTextColor(color);
        if (locked) {
            pickData.setTextColor(Color.RED);
            pickData.setText("Tip: LOCKED");
        } else {
            pickData.setText("Tip: " + tip.getTip());
        }
        final TextView oddsData = layout.findViewById(R.id.odds_data);
        oddsData.setTextColor(color);
        if (locked) {
            oddsData.setTextColor(Color.RED);
            oddsData.setText("Odds: " + "####");
        } else {
            // After decryption the odds must parse as a double; they are then rendered in the odds
            // format set through setOddsFormat.
            oddsData.setText("Odds: " + OddsFormat.formatOdds(this.oddsFormat, Double.parseDouble(tip.getOdds())));
        }
        final TextView timeData = layout.findViewById(R.id.time_data);
        timeData.setTextColor(color);
        // Same UTC pattern and GMT suffix as the list row. Unlike getView, the date is not checked
        // for null here.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String dateStr = dateFormat.format(tip.getDate());
        timeData.setText(dateStr + " GMT");

        final TextView statusData = layout.findViewById(R.id.status_data);
        statusData.setTextColor(color);
        statusData.setText("Status: " + AppUtils.toTitleCase(tip.getResult(), 2));

        final TextView scoreData = layout.findViewById(R.id.score_data);
        scoreData.setTextColor(color);
        // The score defaults to -:-, and any half-time score is appended: 2:1 with HT 1:0 gives
        // "2:1 (HT 1:0)", and an HT score alone gives "-:- (HT 1:0)".
        String score = "-:-";
        if (!AppUtils.isBlank(tip.getScore())) {
            score = tip.getScore();
        }
        if (!AppUtils.isBlank(tip.getHtScore())) {
            score += " (HT " + tip.getHtScore() + ")";
        }
        scoreData.setText("Result: " + score);

        final Button shareBtn = layout.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the texts as displayed, so a locked pick is shared as LOCKED with ####
                // odds.
                shareTip(timeData.getText().toString(), oddsData.getText().toString(),
                        pickData.getText().toString(),
                        descData.getText().toString(), matchData.getText().toString());
            }
        });

        builder.setCancelable(true).setIcon(icon);
        final AlertDialog alert = builder.create();

        alert.setTitle("Match details");
        // The contents start hidden behind the progress bar and appear 700 ms after show. The
        // Handler posts on the looper of the calling thread, the main thread here.
        final ProgressBar bar = layout.findViewById(R.id.pickProgressBar);
        bar.setVisibility(View.VISIBLE);
        matchData.setVisibility(View.GONE);
        descData.setVisibility(View.GONE);
        timeData.setVisibility(View.GONE);
        oddsData.setVisibility(View.GONE);
        scoreData.setVisibility(View.GONE);
        pickData.setVisibility(View.GONE);
        statusData.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);
        alert.show();

        Runnable waiting = new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.GONE);
                matchData.setVisibility(View.VISIBLE);
                descData.setVisibility(View.VISIBLE);
                timeData.setVisibility(View.VISIBLE);
                oddsData.setVisibility(View.VISIBLE);
                scoreData.setVisibility(View.VISIBLE);
                pickData.setVisibility(View.VISIBLE);
                statusData.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.VISIBLE);
            }
        };
        final Handler handler = new Handler();
        handler.postDelayed(waiting, 700L);
    }

    /**
     * Resets the attempt counter, records the id, clears the pick's locked flag, swaps the
     * last-clicked row's buttons, refreshes the list and passes the updated ids to the activity.
     * apply writes the whole set asynchronously.
     */
    private void unlockTip(final XPickEntity tip) {
        rewardAttempts.set(0); // reset
        unlockedIds.add(tip.getId());
        tip.setLocked(false);
        final SharedPreferences preference = getPreferences();
        preference.edit().putStringSet(KEY_UNLOCKED_IDS, unlockedIds).apply();
        watchVideoButton.setVisibility(View.GONE);
        viewTipButton.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
        if (AppUtils.isActivityAlive(activity)) {
            activity.updateUnlockedIds(unlockedIds, hasUnlockableTips());
        }
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREF_BASE, Context.MODE_PRIVATE);
    }

    /**
     * A pick is locked only when tips are not shown to all, it is flagged locked, its id is not
     * yet unlocked, and it is still open; for example, a settled pick with isOpen false is not
     * locked even if flagged.
     */
    private boolean isLocked(final XPickEntity pick) {
        return !showAllTips && pick.isLocked() && !unlockedIds.contains(pick.getId()) && pick.isOpen();
    }

    /**
     * Shows the ad at once if one is ready. Otherwise it starts a load and runs LoadingTask, whose
     * showAdForTip call counts as an attempt even if the load has not finished by then.
     */
    @SuppressLint("StaticFieldLeak")
    private void requestAdForTip(final XPickEntity tip) {
        if (rewardedAd != null) {
            showAdForTip(tip);
        } else {
            loadRewardedAd();
            new LoadingTask(this).execute(tip);
        }
    }

    /**
     * Does nothing for unlocked picks or when reward ads are off, and requires a network
     * connection before starting the ad flow.
     */
    private void tryUnlockWithVideo(final XPickEntity tip) {
        if (isLocked(tip) && rewardAdsEnabled) {
            if (AppUtils.isOnline(getContext())) {
                requestUnlock(tip);
            } else {
                AppUtils.showToast(getContext(), "Network error, please make sure you have Internet connection and try again", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Checks won, lost, void, then inactive-and-open, in that order, so the first matching status
     * decides; for example, a won pick is dark green 0xFF005900.
     */
    private int getTipColor(final XPickEntity pick) {
        if (pick.isWon()) {
            return 0xFF005900;
        } else if (pick.isLost()) {
            return Color.RED;
        } else if (pick.isVoid()) {
            return Color.GRAY;
        }  else if (!pick.isActive() && pick.isOpen()) {
            return Color.DKGRAY;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * The category arrives upper-cased; SOCCER and FOOTBALL share an icon, as do ICE HOCKEY and
     * HOCKEY, and anything unmatched keeps the award drawable.
     */
    private int getSportIcon(final String category) {
        int icon = R.drawable.ic_award;
        if (AppUtils.isSameText("SOCCER", category) || AppUtils.isSameText("FOOTBALL", category)) {
            icon = R.mipmap.football;
        } else if (AppUtils.isSameText("TENNIS", category)) {
            icon = R.drawable.ic_tennis;
        } else if (AppUtils.isSameText("ICE HOCKEY", category)  || AppUtils.isSameText("HOCKEY", category)) {
            icon = R.drawable.ic_hockey;
        } else if (AppUtils.isSameText("BASKETBALL", category)) {
            icon = R.mipmap.basketball;
        } else if (AppUtils.isSameText("VOLLEYBALL", category)) {
            icon = R.mipmap.volleyball;
        }
        return icon;
    }

    /**
     * Follows the same status order as getTipColor. -1 means no icon, which getView tests with >
     * 0.
     */
    private int getStatusIcon(final XPickEntity tip) {
        int icon = -1;
        if (tip.isWon()) {
            icon = R.drawable.ic_checked;
        } else if (tip.isLost()) {
            icon = android.R.drawable.ic_delete;
        } else if (tip.isVoid()) {
            icon = android.R.drawable.ic_media_pause;
        } else if (!tip.isActive() && tip.isOpen()) {
            icon = android.R.drawable.ic_menu_recent_history;
        }
        return icon;
    }

    /**
     * Decrypts the pick's tip with the same salt-and-id key as the odds, formats it through
     * AppUtils.formatSelection, and overwrites the pick's tip with the result.
     */
    private void resolveTipValue(final XPickEntity pick) {
        final String tipVal = DesStringCipher.create(cipherSalt + '-' + pick.getId()).decrypt(pick.getTip());
        final String outcome = AppUtils.formatSelection(pick, tipVal);
        pick.setTip(outcome);
    }

    /**
     * Sized from entities rather than ArrayAdapter's own list.
     */
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public boolean isEmpty() {
        return entities.isEmpty();
    }

    /**
     * Returns false when the live activity reports itself unlocked. Otherwise it is true if any
     * pick is flagged locked and its id is not in unlockedIds; unlike isLocked, it ignores
     * showAllTips and whether the pick is open.
     */
    boolean hasUnlockableTips() {
        if (AppUtils.isActivityAlive(activity) && activity.isUnlocked()) {
            return false;
        }
        for (XPickEntity pick: entities) {
            if (pick.isLocked() && !unlockedIds.contains(pick.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismissal drops the used ad and loads a fresh one. A failed show only toasts until the
     * second attempt, then drops the ad and unlocks the pick. Showing clears the reference so the
     * same ad is not shown twice.
     */
    private void attachAdCallbacks(final XPickEntity tip) {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                logEvent("onRewardedAdClosed");
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                logEvent("onRewardedAdFailedToShow: " + adError.getMessage());

                if (rewardAttempts.get() < 2) {
                    AppUtils.showToast(getContext(), "Something went wrong, please restart the app and try again", Toast.LENGTH_SHORT);
                } else {
                    rewardedAd = null;
                    unlockTip(tip);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                rewardedAd = null;
                // Called when ad is shown.
            }
        });
    }

    /**
     * Loads asynchronously from a randomly chosen unit. rewardedAd stays at its current value
     * until the callback fires, then holds the new ad or null on failure.
     */
    private void loadRewardedAd() {
        final String adUnit = adUnitIds[AppUtils.randomInt(adUnitIds.length)];
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, adUnit,
                adRequest, new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        logEvent("onRewardedAdFailedToLoad: " + adError.getMessage());
                        rewardedAd = null;
                    }
                });
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the view
     * afterwards.
     */
    public void setEntities(List<XPickEntity> entities) {
        this.entities = entities;
    }

    /**
     * Read by showDetailsDialog when formatting odds; null until set.
     */
    public void setOddsFormat(String str) {
        this.oddsFormat = str;
    }

    /**
     * Changes how isLocked decides for later binds; visible rows update only after a refresh.
     */
    public void setShowAllTips(final boolean show) {
        this.showAllTips = show;
    }

    private void logEvent(final String param) {
        // Logging is disabled.
    }
}
