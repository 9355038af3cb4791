/*
 * Holds the picks, the unlocked pick ids, an unlocked flag and the challenges as LiveData, so
 * observers receive each new value and the data outlives configuration changes of the owning
 * screen. Each setter uses setValue, which must run on the main thread. The getters return the
 * mutable holders themselves, so callers can also post values to them directly.
 */
package com.galleto.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galleto.dto.XChallengeEntity;
import com.galleto.dto.XPickEntity;

import java.util.List;
import java.util.Set;

public class PickViewModel extends ViewModel {

    /**
     * Null until first set, so observers registered earlier get nothing until then.
     */
    private final MutableLiveData<List<XPickEntity>> picksLiveData = new MutableLiveData<>();
    private final MutableLiveData<Set<String>> unlockedIdsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> unlockedLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<XChallengeEntity>> challengesLiveData = new MutableLiveData<>();

    public MutableLiveData<List<XChallengeEntity>> getChallenges() {
        return challengesLiveData;
    }

    public MutableLiveData<Boolean> getUnlocked() {
        return unlockedLiveData;
    }

    public MutableLiveData<Set<String>> getUnlockedIds() {
        return unlockedIdsLiveData;
    }

    public MutableLiveData<List<XPickEntity>> getPicks() {
        return picksLiveData;
    }

    public void setUnlocked(final boolean payload) {
        unlockedLiveData.setValue(payload);
    }

    public void setChallenges(final List<XChallengeEntity> payload) {
        challengesLiveData.setValue(payload);
    }

    public void setUnlockedIds(final Set<String> payload) {
        unlockedIdsLiveData.setValue(payload);
    }

    public void setPicks(final List<XPickEntity> payload) {
        picksLiveData.setValue(payload);
    }
}
