/*
 * Read-only set of aggregate figures for one period and mode: total, won and lost counts plus
 * accuracy, odds, profit, yield and a start date. Getters return fields unchanged, and nothing is
 * computed here, so accuracy and yield are not derived from the counts.
 */
package com.galleto.dto;

import java.util.Date;

public class XStatsEntity {

    private double accuracy;

    private Date end;

    private String id;

    private int lost;

    private String mode;

    private String modeFriendly;

    private double odds;

    private String period;

    private double profit;

    private Date start;

    private int total;

    private int won;

    private double yield;

    public double getAccuracy() {

        return this.accuracy;
    }

    public int getLost() {

        return this.lost;
    }

    public String getMode() {

        return this.mode;
    }

    public double getOdds() {

        return this.odds;
    }

    public String getPeriod() {

        return this.period;
    }

    public double getProfit() {

        return this.profit;
    }

    public Date getStart() {

        return this.start;
    }

    public int getTotal() {

        return this.total;
    }

    public int getWon() {

        return this.won;
    }

    public double getYield() {

        return this.yield;
    }
}
