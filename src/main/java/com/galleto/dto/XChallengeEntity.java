/*
 * Mutable holder for one challenge entry: its numbering, date, match, description, tip, odds,
 * result, status and a locked flag. Every setter stores its argument as given, and every getter
 * returns the field as stored. Nothing is validated or derived, so ints start at 0, the flag at
 * false and object fields at null until set.
 */
package com.galleto.dto;

import java.util.Date;

public class XChallengeEntity {

    private int challengeNumber;

    /**
     * setDate keeps the caller's Date instance, not a copy, so changing that object later also
     * changes what getDate returns.
     */
    private Date date;

    private String desc;

    private String id;

    private boolean locked;

    private String match;

    private int maxRecord;

    private String odds;

    private int pickNumber;

    private String result;

    private String status;

    private String tip;

    public int getChallengeNumber() {

        return challengeNumber;
    }

    public Date getDate() {

        return date;
    }

    public String getDesc() {

        return desc;
    }

    public String getId() {

        return id;
    }

    public String getMatch() {

        return match;
    }

    public int getMaxRecord() {

        return maxRecord;
    }

    public int getPickNumber() {

        return pickNumber;
    }

    public String getResult() {

        return result;
    }

    public String getStatus() {

        return status;
    }

    public String getTip() {

        return tip;
    }

    public boolean isLocked() {

        return locked;
    }

    /**
     * No range check is made, so zero or a negative number is stored as well.
     */
    public void setChallengeNumber(int challengeNumber) {

        this.challengeNumber = challengeNumber;
    }

    public void setDate(Date date) {

        this.date = date;
    }

    public void setDesc(String desc) {

        this.desc = desc;
    }

    public void setId(String id) {

        this.id = id;
    }

    public void setLocked(boolean locked) {

        this.locked = locked;
    }

    public void setMatch(String match) {

        this.match = match;
    }

    public void setMaxRecord(int maxRecord) {

        this.maxRecord = maxRecord;
    }

    public void setOdds(String odds) {

        this.odds = odds;
    }

    public void setPickNumber(int pickNumber) {

        this.pickNumber = pickNumber;
    }

    public void setResult(String result) {

        this.result = result;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public void setTip(String tip) {

        this.tip = tip;
    }
}
