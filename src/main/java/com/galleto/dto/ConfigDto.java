/*
 * Holds one snapshot of app configuration: link targets, ad and purchase switches, timing values
 * and two sets of ids. The class declares no setters or constructor, so it exposes its fields only
 * through getters. Its only logic is toString, which flattens every field into one debug line. It
 * writes the two id sets into their own buffers first, so a null set prints as nothing rather than
 * the word null.
 */
package com.galleto.dto;

import java.util.Set;

public class ConfigDto {

    /**
     * Null until something fills it, and getAllowedIds returns it as is, null included.
     */
    private Set<String> allowedIds;

    private String appsUrl;

    private String blogUrl;

    private long cacheSecs;

    private boolean consumePurchases;

    private long everyX;

    private String instaUrl;

    private Set<String> noAdsIds;

    private boolean removeAdsOption;

    private long resumeMillis;

    private boolean rewardAdsEnabled;

    private boolean showProfit;

    private boolean streakAdsEnabled;

    private String twitterUrl;

    private boolean unlocked;

    private long vcodeLive;

    public Set<String> getAllowedIds() {

        return this.allowedIds;
    }

    public String getAppsUrl() {

        return this.appsUrl;
    }

    public String getBlogUrl() {

        return this.blogUrl;
    }

    public long getCacheSecs() {

        return this.cacheSecs;
    }

    public long getEveryX() {

        return this.everyX;
    }

    public String getInstaUrl() {

        return this.instaUrl;
    }

    public Set<String> getNoAdsIds() {

        return this.noAdsIds;
    }

    public long getResumeMillis() {

        return this.resumeMillis;
    }

    public String getTwitterUrl() {

        return this.twitterUrl;
    }

    public long getVcodeLive() {

        return this.vcodeLive;
    }

    public boolean isConsumePurchases() {

        return this.consumePurchases;
    }

    public boolean isRemoveAdsOption() {

        return this.removeAdsOption;
    }

    public boolean isRewardAdsEnabled() {

        return this.rewardAdsEnabled;
    }

    public boolean isShowProfit() {

        return this.showProfit;
    }

    public boolean isStreakAdsEnabled() {

        return this.streakAdsEnabled;
    }

    public boolean isUnlocked() {

        return this.unlocked;
    }

    /**
     * Fields come out in a fixed order that differs from declaration order. Strings are wrapped in
     * single quotes, and a null string appends as the text null, e.g. blogUrl='null'. Numbers and
     * booleans are printed bare.
     */
    @Override
    public String toString() {

        // id sets are rendered as comma-terminated lists
        StringBuilder allowedIdsBuffer = new StringBuilder();
        // A null set and an empty set both leave the buffer empty, so the output cannot tell them
        // apart. With {a, b} the buffer becomes a,b, in the set's iteration order.
        if (allowedIds != null) {
            for (String id : allowedIds) {
                allowedIdsBuffer.append(id);
                allowedIdsBuffer.append(",");
            }
        }

        StringBuilder noAdsIdBuffer = new StringBuilder();
        if (noAdsIds != null) {
            for (String id : noAdsIds) {
                noAdsIdBuffer.append(id);
                noAdsIdBuffer.append(",");
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("ConfigDto{");
        sb.append("unlocked=");
        sb.append(unlocked);
        sb.append(", rewardAdsEnabled=");
        sb.append(rewardAdsEnabled);
        sb.append(", resumeMillis=");
        sb.append(resumeMillis);
        sb.append(", consumePurchases=");
        sb.append(consumePurchases);
        sb.append(", streakAdsEnabled=");
        sb.append(streakAdsEnabled);
        sb.append(", blogUrl='");
        sb.append(blogUrl);
        sb.append("'");
        sb.append(", twitterUrl='");
        sb.append(twitterUrl);
        sb.append("'");
        sb.append(", instaUrl='");
        sb.append(instaUrl);
        sb.append("'");
        sb.append(", appsUrl='");
        sb.append(appsUrl);
        sb.append("'");
        sb.append(", vcodeLive=");
        sb.append(vcodeLive);
        sb.append(", showProfit=");
        sb.append(showProfit);
        sb.append(", allowedIds=");
        // Appending a StringBuilder copies what it holds at this moment, so each id buffer must be
        // complete before this point.
        sb.append(allowedIdsBuffer);
        sb.append(", noAdsIds=");
        sb.append(noAdsIdBuffer);
        sb.append(", everyX=");
        sb.append(everyX);
        sb.append(", cacheMs=");
        sb.append(cacheSecs);
        sb.append(", removeAdsOption=");
        sb.append(removeAdsOption);
        sb.append('}');

        return sb.toString();
    }
}
