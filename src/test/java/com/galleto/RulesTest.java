/*
 * Robolectric tests of the rules under the screens, mostly called directly. They cover selection
 * wording and title case in AppUtils, odds formats in OddsFormat, DesStringCipher against
 * PicksBackend.encode, and PicksApiClient's sorting, re-login and empty results. They also cover
 * the reading of PM times, purchase expiry by server time, the launch count and the
 * PurchaseManager products. Client tests build a client from the backend's remote config, with
 * credentials and host encoded under its cx_key.
 */
package com.galleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galleto.dto.XPickEntity;
import com.galleto.dto.XStatsEntity;
import com.galleto.network.DesStringCipher;
import com.galleto.network.PicksApiClient;
import com.galleto.utils.AppUtils;
import com.galleto.utils.OddsFormat;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

import stubs.backend.PicksBackend;

/** Rules behind the screens: wording, odds, cipher, client, expiry, launch count, products. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    /**
     * Home and away names are fixed, and only the discipline varies. The discipline picks the unit
     * word, such as goals for Football and Points for Basketball.
     */
    private static XPickEntity pick(String discipline) {
        XPickEntity pick = new XPickEntity();
        pick.setHome("Paris SG");
        pick.setAway("Olympique Lyon");
        pick.setDiscipline(discipline);
        return pick;
    }

    @Test
    public void selectionsAreWordedWithTeamNamesUnitsAndTitleCase() {
        XPickEntity football = pick("Football");
        // Per these cases: 1 and 2 become the home and away names, x2 adds or draw, draw not bet
        // becomes (DNB), and a decimal comma becomes a point. BTTS and X get their wording, and
        // SCORE keeps only the score.
        assertEquals("Paris SG to win", AppUtils.formatSelection(football, "1"));
        assertEquals("Olympique Lyon to win or draw", AppUtils.formatSelection(football, "x2"));
        assertEquals("Olympique Lyon to win (DNB)", AppUtils.formatSelection(football, "2 draw not bet"));
        assertEquals("Both teams to score", AppUtils.formatSelection(football, "BTTS"));
        assertEquals("Draw", AppUtils.formatSelection(football, "X"));
        assertEquals("Over 2.5 goals", AppUtils.formatSelection(football, "OVER 2,5"));
        assertEquals("Under 210.5 Points", AppUtils.formatSelection(pick("Basketball"), "UNDER 210.5"));
        assertEquals("Paris SG -1.5", AppUtils.formatSelection(football, "1 -1.5"));
        assertEquals("Olympique Lyon +2 Handicap", AppUtils.formatSelection(football, "2 +2 HANDICAP"));
        assertEquals("2:1", AppUtils.formatSelection(football, "SCORE 2:1"));

        // Underscores become spaces. FC keeps its upper case while TO and WIN are lowered, and PSG
        // becomes Psg.
        assertEquals("Psg", AppUtils.toTitleCase("PSG", 2));
        assertEquals("Real Madrid FC to win", AppUtils.toTitleCase("REAL_MADRID FC TO WIN", 2));
        assertEquals("Home -1.5", AppUtils.toTitleCase("HOME -1.5", 2));
        // The result is compared only after its spaces are turned into hyphens.
        assertEquals("Half-Time", AppUtils.toTitleCase("half-time", 2).replace(" ", "-"));
    }

    @Test
    public void oddsInDecimalFractionalAndAmerican() {
        // A null format falls back to decimal with two places, and so does an unknown name such as
        // roman.
        assertEquals("1.50", OddsFormat.formatOdds("decimal", 1.5));
        assertEquals("1.85", OddsFormat.formatOdds(null, 1.85));
        // Fractional odds come from a table of keys, so 1.8 gives 4/5 and 3.5 gives 5/2. For 4.7
        // the nearest key below is 18/5, which is 4.6. Values outside the table, such as 1.05 or
        // 25.0, give N/A.
        assertEquals("4/5", OddsFormat.formatOdds("fractional", 1.8));
        assertEquals("1/2", OddsFormat.formatOdds("fractional", 1.52));
        assertEquals("5/2", OddsFormat.formatOdds("fractional", 3.5));
        assertEquals("nearest key below", "18/5", OddsFormat.formatOdds("fractional", 4.7));
        assertEquals("N/A", OddsFormat.formatOdds("fractional", 1.05));
        assertEquals("N/A", OddsFormat.formatOdds("fractional", 25.0));
        // Below 2.0 the value is -100/(d-1), so 1.3 gives -333 and 1.1 gives -1000. From 2.0 up it
        // is 100*(d-1), so 2.3 gives 130; in both ranges the result is rounded to a whole number.
        // The format name is matched regardless of case.
        assertEquals("-200", OddsFormat.formatOdds("american", 1.5));
        assertEquals("-333", OddsFormat.formatOdds("american", 1.3));
        assertEquals("150", OddsFormat.formatOdds("AMERICAN", 2.5));
        assertEquals("130", OddsFormat.formatOdds("american", 2.3));
        assertEquals("-1000", OddsFormat.formatOdds("american", 1.1));
        assertEquals("1.85", OddsFormat.formatOdds("roman", 1.85));
    }

    @Test
    public void cipherDecodesWhatTheBackendEncodesAndReturnsTheInputOnFailure() throws Exception {
        // Decrypting with a different key, with a one-character key, or on text that is not Base64
        // returns the input unchanged instead of throwing.
        String encoded = PicksBackend.encode("galletotips-p101", "OVER 2.5");
        assertEquals("OVER 2.5", DesStringCipher.create("galletotips-p101").decrypt(encoded));
        assertEquals("wrong key", encoded, DesStringCipher.create("galletotips-p999").decrypt(encoded));
        assertEquals("key too short", encoded, DesStringCipher.create("a").decrypt(encoded));
        assertEquals("not base64", "1.85", DesStringCipher.create("galletotips-p101").decrypt("1.85"));
    }

    /**
     * The client takes cx_key plus credentials and a host, each encoded under it. Passing the host
     * in lets a test point at an unreachable address.
     */
    private static PicksApiClient client(String host) throws Exception {
        JsonObject config = backend.remoteConfig();
        String cx = config.get("cx_key").getAsString();
        return new PicksApiClient(cx, PicksBackend.encode(cx, config.get("api_creds").getAsString()),
                PicksBackend.encode(cx, host));
    }

    @Test(timeout = 60000)
    public void clientSortsChallengesOldestFirstAndStatsNewestFirstAndLogsInAgainOn401() throws Exception {
        PicksApiClient client = client(backend.remoteConfig().get("api_endpoint").getAsString());
        List<XPickEntity> challenges = client.getChallenges();
        // The 7 challenges must be in strictly ascending date order. Stats must be in descending
        // start order, with equal starts allowed.
        assertEquals(7, challenges.size());
        for (int i = 1; i < challenges.size(); i++) {
            assertTrue(challenges.get(i - 1).getDate().before(challenges.get(i).getDate()));
        }
        List<XStatsEntity> stats = client.getStats();
        for (int i = 1; i < stats.size(); i++) {
            assertFalse(stats.get(i - 1).getStart().before(stats.get(i).getStart()));
        }
        // After the backend revokes tokens, getPicks still returns 9 picks because the client logs
        // in again. With wrong credentials, it tries one re-login and then returns an empty list.
        backend.revokeTokens();
        assertEquals("tipster's token was revoked: it logs in again", 9, client.getPicks().size());
        assertTrue(client.getConfig() != null);

        JsonObject config = backend.remoteConfig();
        String cx = config.get("cx_key").getAsString();
        PicksApiClient refused = new PicksApiClient(cx, PicksBackend.encode(cx, "nobody:wrong"),
                PicksBackend.encode(cx, config.get("api_endpoint").getAsString()));
        assertTrue("wrong credentials: one re-login, then nothing", refused.getPicks().isEmpty());
    }

    @Test
    public void clientGivesEmptyResultsWhenTheBackendCantBeReached() throws Exception {
        // Nothing should answer on port 1 of localhost. Every list then comes back empty and
        // getConfig returns null, with no exception reaching the test.
        PicksApiClient client = client("localhost:1");
        assertTrue(client.getPicks().isEmpty());
        assertTrue(client.getChallenges().isEmpty());
        assertTrue(client.getStats().isEmpty());
        assertNull(client.getConfig());
    }

    @Test
    public void aPmTimeReadAsMorningIsMovedToTheAfternoon() throws Exception {
        // The JDK and Joda default zones are both set to UTC so that getHourOfDay reads the hours
        // as written. Both are restored in finally.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            // Copies of the first challenge get new ids and PM-suffixed dates, with minutes
            // removed. 03:15 PM must read as hour 15, while 12:30 PM stays at 12. The 9 expected
            // are the 7 existing challenges plus these 2.
            JsonObject pm = backend.challenge().get(0).getAsJsonObject().deepCopy();
            pm.remove("minutes");
            pm.addProperty("id", "c300");
            pm.addProperty("date", "2026-12-16T03:15:00Z PM");
            backend.challenge().add(pm);
            JsonObject noon = pm.deepCopy();
            noon.addProperty("id", "c301");
            noon.addProperty("date", "2026-12-16T12:30:00Z PM");
            backend.challenge().add(noon);
            List<XPickEntity> challenges = client(backend.remoteConfig().get("api_endpoint").getAsString()).getChallenges();
            for (XPickEntity pick : challenges) {
                if (pick.getId().equals("c300")) {
                    assertEquals(15, new DateTime(pick.getDate()).getHourOfDay());
                } else if (pick.getId().equals("c301")) {
                    assertEquals(12, new DateTime(pick.getDate()).getHourOfDay());
                }
            }
            assertEquals(9, challenges.size());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void aPurchaseUnlocksOnlyUntilItsExpiryByServerTime() {
        launchToTips();
        // Expiry is the purchase time plus the duration, judged by server time. A 7-day unlock
        // bought 8 days ago has expired. One bought 6 days ago runs until now plus 1 day, which is
        // stored as unlock_expiry_time. An empty order id is refused.
        long day = 24L * 3600 * 1000;
        long now = activity.getUtcDate().getTime();
        assertFalse(activity.onValidPurchase(now - 8 * day, "GPA.1", PurchaseManager.PRODUCT_UNLOCK_7_DAYS));
        assertFalse(activity.isUnlocked());
        assertFalse("no order id", activity.onValidPurchase(now, "", PurchaseManager.PRODUCT_UNLOCK_30_DAYS));
        assertTrue(activity.onValidPurchase(now - 6 * day, "GPA.2", PurchaseManager.PRODUCT_UNLOCK_7_DAYS));
        assertTrue(activity.isUnlocked());
        assertEquals(now + day, activity.getPreferences().getLong("unlock_expiry_time", 0));

        // A past expiry is written directly, and the next start reads it and leaves the app
        // locked.
        activity.getPreferences().edit().putLong("unlock_expiry_time", now - day).commit();
        relaunchToTips();
        assertFalse("expired on the next start", activity.isUnlocked());
    }

    @Test
    public void theLaunchCountGrowsOncePerStart() {
        launchToTips();
        // Moving between screens leaves launch_count at 1, and only a new start raises it to 2.
        assertEquals(1, activity.appState.getLaunchCount());
        openScreen(R.id.infoSection);
        openScreen(R.id.homeSection);
        assertEquals(1, activity.getPreferences().getLong("launch_count", 0));
        relaunchToTips();
        assertEquals(2, activity.getPreferences().getLong("launch_count", 0));
    }

    @Test
    public void purchaseManagerKnowsItsProductsDurations() {
        launchToTips();
        // A fresh manager with consumePurchases true reports ready right after construction here.
        // It owns nothing, so checkExistingPurchase is false, and the ad-removal product has 0
        // days.
        PurchaseManager manager = new PurchaseManager(activity, true);
        assertEquals(7, manager.getDurationDays(PurchaseManager.PRODUCT_UNLOCK_7_DAYS));
        assertEquals(30, manager.getDurationDays(PurchaseManager.PRODUCT_UNLOCK_30_DAYS));
        assertEquals(0, manager.getDurationDays(PurchaseManager.PRODUCT_REMOVE_ADS));
        assertTrue(manager.isReady());
        assertFalse("nothing owned", manager.checkExistingPurchase());
    }
}
