package com.galleto.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.n;

import com.galleto.dto.XStatsEntity;

import java.util.List;

public class StatsViewModel extends ViewModel {

    private final n<List<XStatsEntity>> statsLiveData = new n<>();

    public n<List<XStatsEntity>> getStats() {
        return statsLiveData;
    }

    public void setStats(final List<XStatsEntity> payload) {
        statsLiveData.i(payload);
    }
}
