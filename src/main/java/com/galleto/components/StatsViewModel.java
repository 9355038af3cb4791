/*
 * Keeps the list of stats entities as LiveData across configuration changes; setStats uses
 * setValue, so it must run on the main thread.
 */
package com.galleto.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galleto.dto.XStatsEntity;

import java.util.List;

public class StatsViewModel extends ViewModel {

    private final MutableLiveData<List<XStatsEntity>> statsLiveData = new MutableLiveData<>();

    public MutableLiveData<List<XStatsEntity>> getStats() {
        return statsLiveData;
    }

    public void setStats(final List<XStatsEntity> payload) {
        statsLiveData.setValue(payload);
    }
}
