package com.galleto.components;

import com.galleto.dto.XStatsEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthlyStats {

    private final String name;
    private int wins;
    private int losses;
    private int totalBets;
    private double profit;
    private String title;
    private double stake;
    private double stakeTotal;
    private double roi;

    private MonthlyStats(final String name) {
        this.name = name;
    }

    public static MonthlyStats forCurrentMonth(final String type) {
        final MonthlyStats stats = new MonthlyStats(type);
        final SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
        final String month = formatter.format(new Date());
        stats.setTitle(month);
        return stats;
    }

    public static MonthlyStats fromEntity(final XStatsEntity stat, final String type) {
        final MonthlyStats payload = new MonthlyStats(type);
        payload.setStakeTotal(stat.getYield());
        payload.setStake(stat.getProfit());
        payload.setRoi(stat.getAccuracy());
        payload.setProfit(stat.getOdds());
        payload.setTotalBets(stat.getLost());
        payload.setLosses(stat.getWon());
        payload.setWins(stat.getTotal());
        payload.setTitle(stat.getPeriod());
        return payload;
    }

    public double getRoi() {
        return roi;
    }

    public double getProfit() {
        return profit;
    }

    public int getTotalBets() {
        return totalBets;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (MonthlyStats.class != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final MonthlyStats other = (MonthlyStats) obj;
        return this.title.equals(other.title) && this.name.equals(other.name);
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result += title.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    public double getStake() {
        return stake;
    }

    public double getStakeTotal() {
        return stakeTotal;
    }

    public void setRoi(double roi) {
        this.roi = roi;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setTotalBets(int totalBets) {
        this.totalBets = totalBets;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStake(double stake) {
        this.stake = stake;
    }

    public void setStakeTotal(double stakeTotal) {
        this.stakeTotal = stakeTotal;
    }
}
