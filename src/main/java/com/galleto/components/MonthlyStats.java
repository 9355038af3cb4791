/*
 * Holds one period's betting figures (counts, average odds, profit, yield and accuracy) under a
 * type name, built either empty for the current month or copied field by field from an
 * XStatsEntity. Two instances are equal when both their title and type name match, so they can act
 * as set or map keys per period and type; the numeric fields play no part in identity.
 */
package com.galleto.components;

import com.galleto.dto.XStatsEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthlyStats {

    /**
     * Type name fixed at construction; together with title it is the whole identity used by equals
     * and hashCode.
     */
    private final String name;
    private int total;
    private int won;
    private int lost;
    private double odds;
    private String title;
    private double profit;
    private double yield;
    private double accuracy;

    private MonthlyStats(final String name) {
        this.name = name;
    }

    public static MonthlyStats forCurrentMonth(final String type) {
        final MonthlyStats stats = new MonthlyStats(type);
        // The title is the full English month name followed by the four-digit year, taken from the
        // device clock in the default time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
        final String month = formatter.format(new Date());
        stats.setTitle(month);
        return stats;
    }

    public static MonthlyStats fromEntity(final XStatsEntity stat, final String type) {
        final MonthlyStats payload = new MonthlyStats(type);
        payload.setYield(stat.getYield());
        payload.setProfit(stat.getProfit());
        payload.setAccuracy(stat.getAccuracy());
        payload.setOdds(stat.getOdds());
        payload.setLost(stat.getLost());
        payload.setWon(stat.getWon());
        payload.setTotal(stat.getTotal());
        // The entity's period string becomes the title, so matching a forCurrentMonth instance
        // depends on the period using the same month-and-year text.
        payload.setTitle(stat.getPeriod());
        return payload;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getOdds() {
        return odds;
    }

    public int getLost() {
        return lost;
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
        // Only title and name are compared; counts, odds, profit, yield and accuracy are ignored.
        return this.title.equals(other.title) && this.name.equals(other.name);
    }

    public int getTotal() {
        return total;
    }

    public int getWon() {
        return won;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal objects hash alike: the seed 17 is
        // added to the title hash, then multiplied by 31 before the name hash is added.
        int result = 17;
        result += title.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    public double getProfit() {
        return profit;
    }

    public double getYield() {
        return yield;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setOdds(double odds) {
        this.odds = odds;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWon(int won) {
        this.won = won;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }
}
