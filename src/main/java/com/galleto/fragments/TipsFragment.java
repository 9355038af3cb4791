/*
 * Shows the tips in a sectioned list with an "Active Tips" and a "Closed Tips" section, fed by
 * LiveData from a PickViewModel scoped to the activity. onActivityCreated loads the locked and
 * unlocked id sets from preferences and then registers the observers. New picks go through
 * onTipsFetched into populateTips, which sorts the tips, decides which recent open tips are
 * locked, saves both id sets and rebuilds the section adapters. Changes to the unlocked ids update
 * the saved sets, and the unlocked flag switches the active section between lockAll and unlockAll,
 * each of which also refreshes the unlock button.
 */
package com.galleto.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galleto.MainActivity;
import com.galleto.R;
import com.galleto.components.PickAdapter;
import com.galleto.components.PickViewModel;
import com.galleto.components.SectionedAdapter;
import com.galleto.dto.XPickEntity;
import com.galleto.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class TipsFragment extends AbstractFragment {

    private ListView tipsList;
    private SectionedAdapter adapter;
    /**
     * Replaced as a whole by each picks update and reset to an empty list in onDestroyView;
     * populateTips changes the active and locked flags of the entities it holds.
     */
    private List<XPickEntity> tips = new ArrayList<>();
    /**
     * Ids the user has unlocked, saved under "unlocked_ids"; populateTips rewrites it to keep only
     * ids found among the current recent open tips.
     */
    private Set<String> unlockedIds;
    /**
     * Ids that stay locked across refreshes, saved under "locked_ids"; populateTips rebuilds it
     * and onUnlockedIdsChanged removes ids from it in place.
     */
    private Set<String> lockedIds;

    /**
     * Fills the active section when no tip is active; the message sits in the away and tip fields,
     * and home is left blank.
     */
    private XPickEntity createPlaceholderTip() {
        XPickEntity entity = new XPickEntity();
        entity.setDiscipline("Sport");
        entity.setDate(new Date());
        entity.setScore("N/A");
        entity.setStatus("Open");
        entity.setOdds("1.00");
        entity.setDescription("Today");
        entity.setHome("");
        entity.setAway("No active tips available");
        entity.setActive(true);
        entity.setLocked(false);
        entity.setTip("Please check again later or tomorrow");
        return entity;
    }

    /**
     * True only with three or more tips, so an empty list or one with one or two tips gives false.
     */
    private boolean hasMultipleTips() {
        return tips != null && tips.size() > 2;
    }

    /**
     * Handles each picks list (a null list arrives here as an empty one) and stops when the
     * activity or view is gone, because every later step touches views. The hint dialog is offered
     * each time but stays hidden once "Don't show again" was chosen for the key tips_hint_0.
     */
    private void onTipsFetched(List<XPickEntity> list) {
        long t0 = System.currentTimeMillis();
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            return;
        }
        logDebug("onTipsFetched");
        tips = list;
        populateTips(getMainActivity().getUtcDate());
        getView().findViewById(R.id.btn_stats).setVisibility(View.VISIBLE);
        Button b = getView().findViewById(R.id.btn_unlock);
        if (b != null) {
            b.setVisibility(hasUnlockableTips() ? View.VISIBLE : View.GONE);
        }
        MainActivity mainActivity = getMainActivity();
        if (AppUtils.isActivityAlive(mainActivity)) {
            mainActivity.showMessages();
        }
        logDebug("onTipsFetched, took " + (System.currentTimeMillis() - t0) / 1000L + "seconds");
        String message = getString(R.string.tipsHint);
        // The overload that takes a flag exists only from API 24, so older systems use the
        // one-argument form.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);
        AppUtils.showDialogOnce(getMainActivity(), "Tips / Predictions", spanned, "tips_hint_0", null);
    }

    /**
     * Saves the new set, then drops those ids from lockedIds so the next populateTips no longer
     * forces them locked. lockedIds must already have been set by onActivityCreated.
     */
    private void onUnlockedIdsChanged(Set<String> values) {
        logDebug("onUnlockedIdsChanged");
        unlockedIds = values;
        getMainActivity().getPreferences().edit().putStringSet("unlocked_ids", unlockedIds).apply();
        lockedIds.removeAll(unlockedIds);
        getMainActivity().getPreferences().edit().putStringSet("locked_ids", lockedIds).apply();
        if (getView() != null) {
            Button b = getView().findViewById(R.id.btn_unlock);
            if (b != null) {
                b.setVisibility(hasUnlockableTips() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Stops when tipsList was cleared by onDestroyView or the activity is finishing.
     */
    private void populateTips(Date today) {
        if (tipsList == null || !AppUtils.isActivityAlive(getActivity())) {
            return;
        }
        // Newest first, so the alternating lock pattern below counts from the most recent tip.
        sortTips(true);
        List<XPickEntity> activeList = new ArrayList<>();
        List<XPickEntity> closedList = new ArrayList<>();
        Set<String> newUnlockedIds = new HashSet<>();
        Set<String> newLockedIds = new HashSet<>();
        int locks = 0;
        for (XPickEntity entity : tips) {
            DateTime tipTime = new DateTime(entity.getDate());
            DateTime now = new DateTime(today);
            // Minutes from the tip's date to now; a tip dated in the future gives a negative count
            // and also passes the 100-minute test.
            Minutes minutes = Minutes.minutesBetween(tipTime, now);
            // open tips less than 100 minutes old; every second one is locked
            if (minutes.getMinutes() < 100 && entity.getStatus().equalsIgnoreCase("open")) {
                // The first qualifying tip gets locks 1 and stays open, and the second gets 2 and
                // is locked; an id already in lockedIds is locked at any position.
                locks++;
                entity.setActive(true);
                entity.setLocked(locks % 2 == 0 || lockedIds.contains(entity.getId()));
                // An unlocked id overrides both rules, and only such ids are carried into the new
                // unlocked set.
                if (unlockedIds.contains(entity.getId())) {
                    entity.setLocked(false);
                    newUnlockedIds.add(entity.getId());
                }
                if (entity.isLocked()) {
                    newLockedIds.add(entity.getId());
                }
            } else {
                entity.setLocked(false);
                if (entity.isActive()) {
                    entity.setActive(false);
                }
            }
            // Lost, won or void tips go to the closed section; everything else stays active, even
            // tips that failed the time test.
            if (entity.isLost() || entity.isWon() || entity.isVoid()) {
                closedList.add(entity);
            } else {
                activeList.add(entity);
            }
        }
        // Both saved sets are replaced, so ids of tips that no longer qualify are forgotten.
        lockedIds = newLockedIds;
        getMainActivity().getPreferences().edit().putStringSet("locked_ids", lockedIds).apply();
        getMainActivity().getPreferences().edit().putStringSet("unlocked_ids", unlockedIds = newUnlockedIds).apply();
        if (activeList.isEmpty()) {
            activeList.add(createPlaceholderTip());
        }
        // The active section gets the activity's isUnlocked() as its last argument, while the
        // closed section below always gets true.
        PickAdapter openPicks = new PickAdapter(getActivity(), activeList, getMainActivity().getEncKey(), getMainActivity().isUnlocked());
        openPicks.setOddsFormat(oddsFormat);
        openPicks.notifyDataSetChanged();
        // lockAll and unlockAll look this section up by the same title string.
        adapter.addSection("Active Tips", openPicks);
        PickAdapter closedPicks = new PickAdapter(getActivity(), closedList, getMainActivity().getEncKey(), true);
        closedPicks.setOddsFormat(oddsFormat);
        closedPicks.notifyDataSetChanged();
        adapter.addSection("Closed Tips", closedPicks);
        adapter.notifyDataSetChanged();
        tipsList.setAdapter(adapter);
    }

    /**
     * Sorts tips in place by date, newest first when desc is true; a null entry compares as equal
     * to any other.
     */
    private void sortTips(boolean desc) {
        if (tips == null || tips.size() == 0) {
            return;
        }
        if (desc) {
            Collections.sort(tips, new Comparator<XPickEntity>() {
                @Override
                public int compare(XPickEntity lhs, XPickEntity rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
        } else {
            Collections.sort(tips, new Comparator<XPickEntity>() {
                @Override
                public int compare(XPickEntity lhs, XPickEntity rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
        }
    }

    /**
     * Both id sets are loaded before the observers are registered, because their callbacks read
     * them. The fetch gets true when fewer than three tips are held, as after onDestroyView
     * empties the list; if the activity is not started, only ads are set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppUtils.isActivityAlive(getMainActivity()) || getView() == null) {
            logDebug("error: no activity");
            return;
        }
        tipsList = getView().findViewById(R.id.list_tips);
        adapter = new SectionedAdapter(getActivity());
        unlockedIds = getMainActivity().getPreferences().getStringSet("unlocked_ids", new HashSet<String>());
        // Copied because onUnlockedIdsChanged changes this set with removeAll, and a set returned
        // by getStringSet must not be modified.
        lockedIds = new HashSet<>(getMainActivity().getPreferences().getStringSet("locked_ids", new HashSet<String>()));
        PickViewModel viewModel = new ViewModelProvider(getMainActivity()).get(PickViewModel.class);
        viewModel.getPicks().observe(getViewLifecycleOwner(), new Observer<List<XPickEntity>>() {
            @Override
            public void onChanged(List<XPickEntity> list) {
                TipsFragment.this.onTipsFetched(list == null ? new ArrayList<XPickEntity>() : list);
            }
        });
        viewModel.getUnlockedIds().observe(getViewLifecycleOwner(), new Observer<Set<String>>() {
            @Override
            public void onChanged(Set<String> values) {
                TipsFragment.this.onUnlockedIdsChanged(values);
            }
        });
        viewModel.getUnlocked().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unlocked) {
                if (unlocked) {
                    TipsFragment.this.unlockAll();
                } else {
                    TipsFragment.this.lockAll();
                }
            }
        });
        if (getMainActivity().isStarted()) {
            getMainActivity().fetchTipsIfNeeded(!hasMultipleTips());
        } else {
            getMainActivity().initAds();
        }
    }

    @Override
    String getTabName() {
        return "tips";
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle savedInstanceState) {
        return inf.inflate(R.layout.content_tips, parent, false);
    }

    /**
     * With tipsList null, populateTips returns early, and the emptied tips make hasMultipleTips
     * false until new picks arrive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tipsList = null;
        tips = new ArrayList<>();
    }

    /**
     * False outright while the live activity reports the app unlocked; otherwise true if some tip
     * is locked and its id is not in unlockedIds.
     */
    boolean hasUnlockableTips() {
        if (AppUtils.isActivityAlive(getMainActivity()) && getMainActivity().isUnlocked()) {
            return false;
        }
        for (XPickEntity entity : tips) {
            if (entity.isLocked() && !unlockedIds.contains(entity.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until populateTips has added the active section; afterwards it recomputes the
     * unlock button.
     */
    public void lockAll() {
        if (!AppUtils.isActivityAlive(getMainActivity())) {
            return;
        }
        logDebug("lockAll");
        PickAdapter openPicks = (PickAdapter) adapter.sections.get("Active Tips");
        if (openPicks != null) {
            openPicks.setShowAllTips(false);
            openPicks.notifyDataSetChanged();
            if (getView() != null) {
                Button b = getView().findViewById(R.id.btn_unlock);
                if (b != null) {
                    b.setVisibility(hasUnlockableTips() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Like lockAll this needs the active section to exist, but it always hides the unlock button.
     */
    public void unlockAll() {
        if (!AppUtils.isActivityAlive(getMainActivity())) {
            return;
        }
        logDebug("Unlock all");
        PickAdapter openPicks = (PickAdapter) adapter.sections.get("Active Tips");
        if (openPicks != null) {
            openPicks.setShowAllTips(true);
            openPicks.notifyDataSetChanged();
            if (getView() != null) {
                Button b = getView().findViewById(R.id.btn_unlock);
                if (b != null) {
                    b.setVisibility(View.GONE);
                }
            }
        }
    }
}
