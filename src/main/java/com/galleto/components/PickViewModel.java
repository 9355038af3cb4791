package com.galleto.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.n;

import com.galleto.dto.XChallengeEntity;
import com.galleto.dto.XPickEntity;

import java.util.List;
import java.util.Set;

public class PickViewModel extends ViewModel {

    private final n<List<XPickEntity>> picksLiveData = new n<>();
    private final n<Set<String>> unlockedIdsLiveData = new n<>();
    private final n<Boolean> rewardEnabledLiveData = new n<>();
    private final n<List<XChallengeEntity>> challengesLiveData = new n<>();

    public n<List<XChallengeEntity>> getChallenges() {
        return challengesLiveData;
    }

    public n<Boolean> getRewardEnabled() {
        return rewardEnabledLiveData;
    }

    public n<Set<String>> getUnlockedIds() {
        return unlockedIdsLiveData;
    }

    public n<List<XPickEntity>> getPicks() {
        return picksLiveData;
    }

    public void setRewardEnabled(final boolean payload) {
        rewardEnabledLiveData.i(payload);
    }

    public void setChallenges(final List<XChallengeEntity> payload) {
        challengesLiveData.i(payload);
    }

    public void setUnlockedIds(final Set<String> payload) {
        unlockedIdsLiveData.i(payload);
    }

    public void setPicks(final List<XPickEntity> payload) {
        picksLiveData.i(payload);
    }
}
