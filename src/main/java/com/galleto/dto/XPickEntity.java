/*
 * Represents a single pick for a match, with teams, date, scores, odds, tip and a status string,
 * and turns that status into display labels. isWon, isLost, isVoid and isOpen each compare status
 * against the text of the matching PickStatus constant through AppUtils.isSameText. getResult
 * tries the first three in a fixed order and then falls back to the active flag, while
 * getMatchTitle joins the two team names.
 */
package com.galleto.dto;

import com.galleto.components.PickStatus;
import com.galleto.utils.AppUtils;

import java.util.Date;
import java.util.regex.Pattern;

public class XPickEntity {

    private static final String CORRECT = "WON";

    private static final String INCORRECT = "LOST";

    private static final String IN_PROGRESS = "IN PROGRESS";

    private static final String NA = "N/A";

    private static final String OPEN = "OPEN";

    private static final String VOID = "VOID";

    private static final String WAITING_FOR_RESULT = "(waiting for result)";

    private static final Pattern RESULT = Pattern.compile("[0-9]{1,3}[:][0-9]{1,3}");

    private boolean active;

    private String away;

    private Date date;

    private String description;

    private String discipline;

    private String home;

    private String htScore;

    private String id;

    private boolean locked;

    private String odds;

    private String score;

    private String status;

    private String tip;

    private String type;

    public void setOdds(String odds) {

        this.odds = odds;
    }

    public void setScore(String score) {

        this.score = score;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public void setTip(String tip) {

        this.tip = tip;
    }

    public String getAway() {

        return away;
    }

    public Date getDate() {

        return date;
    }

    public String getDescription() {

        return description;
    }

    public String getDiscipline() {

        return discipline;
    }

    public String getHome() {

        return home;
    }

    public String getHtScore() {

        return htScore;
    }

    public String getId() {

        return id;
    }

    /**
     * String concatenation turns a null team into the text null, e.g. home A with away unset gives
     * A vs null.
     */
    public String getMatchTitle() {

        return home + " vs " + away;
    }

    public String getOdds() {

        return odds;
    }

    public String getScore() {

        return score;
    }

    public String getStatus() {

        return status;
    }

    // label for the pick's outcome, falling back to its activity state
    public String getResult() {

        // Order decides the label: won, then lost, then void. The active flag is used only when
        // none of these three matches. isOpen is never consulted here, so an inactive pick whose
        // status is OPEN still yields IN PROGRESS.
        if (isWon()) {
            return CORRECT;
        }

        if (isLost()) {
            return INCORRECT;
        }

        if (isVoid()) {
            return VOID;
        }

        // Example: active false and a status matching none of the three gives IN PROGRESS, and
        // setting active to true gives OPEN.
        if (!isActive()) {
            return IN_PROGRESS;
        }

        return OPEN;
    }

    public String getTip() {

        return tip;
    }

    public boolean isActive() {

        return active;
    }

    public boolean isLocked() {

        return locked;
    }

    /**
     * The compared text comes from the enum constant's toString, so changing how PickStatus
     * renders its constants changes what these checks accept.
     */
    public boolean isLost() {

        return AppUtils.isSameText(PickStatus.LOST.toString(), status);
    }

    public boolean isOpen() {

        return AppUtils.isSameText(PickStatus.OPEN.toString(), status);
    }

    public boolean isVoid() {

        return AppUtils.isSameText(PickStatus.VOID.toString(), status);
    }

    public boolean isWon() {

        return AppUtils.isSameText(PickStatus.WON.toString(), status);
    }

    public void setActive(boolean active) {

        this.active = active;
    }

    public void setAway(String away) {

        this.away = away;
    }

    public void setDate(Date date) {

        this.date = date;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setDiscipline(String discipline) {

        this.discipline = discipline;
    }

    public void setHome(String home) {

        this.home = home;
    }

    public void setLocked(boolean locked) {

        this.locked = locked;
    }
}
