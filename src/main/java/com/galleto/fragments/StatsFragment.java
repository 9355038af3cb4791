/*
 * Shows monthly statistics one entry at a time, from a StatsViewModel list filtered to entries
 * whose mode is "LIVE_ALL". Each emission rebuilds that filtered list and builds a MonthlyStats
 * for currentIndex, or for the current month when nothing matches. It then calls refreshStats,
 * which sets the header and navigation buttons and then calls bindStats to fill, colour and share
 * the figures. The prev and next buttons move currentIndex through the filtered list in the same
 * way. The profit line appears only when the layout has it and the "show_profit" preference allows
 * it.
 */
package com.galleto.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galleto.R;
import com.galleto.components.MonthlyStats;
import com.galleto.components.StatsViewModel;
import com.galleto.dto.XStatsEntity;
import com.galleto.utils.AppUtils;
import com.galleto.utils.OddsFormat;

import java.util.ArrayList;
import java.util.List;

public class StatsFragment extends AbstractFragment {


    private Button prevButton;
    private Button nextButton;

    private TextView infoText;
    private TextView wonText;
    private TextView lostText;
    private TextView profitText;
    private TextView yieldText;
    private TextView accuracyText;
    private TextView oddsText;

    /**
     * The figures on screen, built from an entry by MonthlyStats.fromEntity, or for the current
     * month when the filtered list is empty.
     */
    private MonthlyStats currentStats;
    /**
     * Read from the "show_profit" preference, default true, in onActivityCreated; it gates both
     * the profit line and its share line.
     */
    private boolean showProfit;

    /**
     * After the first emission it holds only "LIVE_ALL" entries, and navigation indices refer to
     * this filtered list, not the emitted one.
     */
    private List<XStatsEntity> stats = new ArrayList<>();
    private int currentIndex = 0;

    @Override
    String getTabName() {
        return "stats";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_stats, container, false);
    }

    /**
     * True with three or more filtered entries; onActivityCreated passes the negation to
     * fetchStatsIfNeeded.
     */
    private boolean hasEnoughStats() {
        return this.stats != null && this.stats.size() > 2;
    }

    private void bindViews() {
        if (getView() == null) {
            return;
        }
        // infoText is not bound here; onActivityCreated takes it from the header.
        wonText = getView().findViewById(R.id.won_tips);
        lostText = getView().findViewById(R.id.lost_tips);
        profitText = getView().findViewById(R.id.profit);
        yieldText = getView().findViewById(R.id.yield);
        oddsText = getView().findViewById(R.id.avg_odds);
        accuracyText = getView().findViewById(R.id.accuracy);
    }

    /**
     * profitText may be absent from the layout, so it is null-checked and shown only when
     * showProfit is on.
     */
    private void showDetailViews() {
        wonText.setVisibility(View.VISIBLE);
        lostText.setVisibility(View.VISIBLE);
        if (profitText != null && showProfit) {
            profitText.setVisibility(View.VISIBLE);
        }
        yieldText.setVisibility(View.VISIBLE);
        oddsText.setVisibility(View.VISIBLE);
        accuracyText.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the filtered list on every emission, dropping entries of other modes. If none
     * remain, an entry for the current month is built instead. currentIndex is kept across
     * emissions, or moved to the last entry when the new list is shorter.
     */
    private void onStatsFetched(final List<XStatsEntity> stats) {
        // Emissions can arrive after the view or activity is gone, so they are dropped then.
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            return;
        }

        logDebug("onStatsFetched");
        this.stats = new ArrayList<>();
        // A fresh list keeps other modes out of navigation; an emission of five entries with two
        // marked "LIVE_ALL" leaves a list of two.
        for (XStatsEntity x : stats) {
            if (AppUtils.isSameText("LIVE_ALL", x.getMode())) {
                this.stats.add(x);
            }
        }

        if (this.stats.isEmpty()) {
            // currentIndex is left unchanged when nothing matches.
            currentStats = MonthlyStats.forCurrentMonth("LIVE_ALL");
        } else {
            currentIndex = Math.min(currentIndex, this.stats.size() - 1);
            currentStats = MonthlyStats.fromEntity(this.stats.get(currentIndex), "LIVE_ALL");
        }

        String text = getString(R.string.statsHint);
        Spanned msg;
        // From API 24 the fromHtml overload that takes a flag is used; older releases only have
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            msg = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            msg = Html.fromHtml(text);
        }

        AppUtils.showDialogOnce(getMainActivity(), "Stats Info", msg, "stats_hint_0", null);

        // currentStats is set on both branches above, so refreshStats and bindStats get a non-null
        // value.
        refreshStats();
    }

    private void bindStats(final @NonNull MonthlyStats currentMonth) {
        int greenColor = Color.GREEN;
        if (AppUtils.isActivityAlive(getActivity())) {
            greenColor = ContextCompat.getColor(getActivity(), R.color.green);
        }
        // Colour depends only on the sign of the profit: negative is red, zero or positive is
        // green.
        int color = currentMonth.getProfit() < 0 ? Color.RED : greenColor;
        wonText.setText("# of Tips Won: " + currentMonth.getWon());
        wonText.setTextColor(color);
        lostText.setText("# of Tips Lost: " + currentMonth.getLost());
        lostText.setTextColor(color);
        if (profitText != null && showProfit) {
            // Profit is divided by 10 to give units. A profit of 125 shows as 12.5 units.
            double units = currentMonth.getProfit() / 10.0D;
            profitText.setText("Profit: " + AppUtils.roundTo(units, 1) + " units");
            profitText.setTextColor(color);
        }
        yieldText.setText("Yield/ROI: " + currentMonth.getYield() + "%");
        yieldText.setTextColor(color);
        oddsText.setText("Average Odds: " + OddsFormat.formatOdds(oddsFormat, currentMonth.getOdds()));
        oddsText.setTextColor(color);
        accuracyText.setText("Accuracy: " + currentMonth.getAccuracy() + "%");
        accuracyText.setTextColor(color);
        if (AppUtils.isActivityAlive(getMainActivity())) {
            // The share text is read back from the views, so it must follow the setText calls; the
            // won and lost counts are left out.
            String shareText = "Statistics - " + currentMonth.getTitle();
            shareText += "\n\n" + accuracyText.getText().toString();
            shareText += "\n" + yieldText.getText().toString();
            if (profitText != null && showProfit) {
                shareText += "\n" + profitText.getText().toString();
            }
            shareText += "\n" + oddsText.getText().toString();
            shareText += "\n\nFree Android app:: https://play.google.com/store/apps/details?id=com.galleto";
            getMainActivity().setupShareAction(null, shareText);
        }
    }

    private void refreshStats() {
        // "No data" is shown only when the total is zero or less and the title is blank; otherwise
        // the title is shown.
        if (currentStats.getTotal() <= 0 && AppUtils.isBlank(currentStats.getTitle())) {
            infoText.setText(getString(R.string.noDataAvailable));
        } else {
            infoText.setText(currentStats.getTitle());
        }
        // Prev shows while an entry follows currentIndex, and next only above index zero; with two
        // entries at index 1, only next shows.
        if (stats.size() > currentIndex + 1) {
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
        bindStats(currentStats);

        // Each navigation step and emission offers the activity an interstitial for "stats".
        getMainActivity().maybeShowInterstitial("stats");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            logDebug("error: no activity");
            return;
        }

        // Detail views are bound before the observer is registered, so onStatsFetched can write to
        // them.
        bindViews();

        final RelativeLayout header = getView().findViewById(R.id.stats_header);
        prevButton = header.findViewById(R.id.btn_prevMonth);
        nextButton = header.findViewById(R.id.btn_nextMonth);
        infoText = header.findViewById(R.id.stats_info);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev steps to a higher index of the filtered list and rebuilds MonthlyStats from
                // that entry; outside the list it shows a toast.
                if (stats != null && stats.size() > currentIndex + 1 && currentIndex >= 0) {
                    currentIndex++;
                    currentStats = MonthlyStats.fromEntity(stats.get(currentIndex), "LIVE_ALL");
                    nextButton.setVisibility(View.VISIBLE);
                    refreshStats();
                } else {
                    AppUtils.showToast(getContext(), "Not available at this time", Toast.LENGTH_SHORT);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next steps toward index 0 and refuses at index 0.
                if (stats != null && stats.size() > currentIndex && currentIndex > 0) {
                    currentIndex--;
                    currentStats = MonthlyStats.fromEntity(stats.get(currentIndex), "LIVE_ALL");
                    prevButton.setVisibility(View.VISIBLE);
                    refreshStats();
                } else {
                    AppUtils.showToast(getContext(), "Not available at this time", Toast.LENGTH_SHORT);
                }
            }
        });

        if (getMainActivity().isStarted()) {
            // Read only when the activity has started, before the first emission binds the
            // figures; otherwise the field keeps its default of false.
            this.showProfit = getMainActivity().getPreferences().getBoolean("show_profit", true);
            StatsViewModel vm = new ViewModelProvider(getMainActivity()).get(StatsViewModel.class);
            // Observing with the view lifecycle owner stops updates once the view is destroyed; a
            // null list is treated as empty, giving a current-month entry.
            vm.getStats().observe(getViewLifecycleOwner(), new Observer<List<XStatsEntity>>() {
                @Override
                public void onChanged(@Nullable List<XStatsEntity> items) {
                    onStatsFetched(items != null ? items : new ArrayList<>());
                }
            });
            // Passes true when the filtered list held at this point has two or fewer entries.
            getMainActivity().fetchStatsIfNeeded(!hasEnoughStats());
        } else {
            getMainActivity().showDataNotLoadedDialog();
        }
    }

}
