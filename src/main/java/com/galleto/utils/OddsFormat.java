/*
 * Turns a decimal odd into decimal, fractional or American text chosen by a format name, with
 * decimal as the default. Fractional text comes from a fixed table keyed by decimal odds. An odd
 * that is not a key takes a nearby lower key, or "N/A" when no key is close enough. American text
 * is computed from the odd's whole hundredths.
 */
package com.galleto.utils;

import java.util.NavigableMap;
import java.util.TreeMap;

public final class OddsFormat {

    /**
     * A TreeMap keeps the keys sorted, so descendingKeySet walks them from largest to smallest.
     * Several neighbouring keys share one fraction: 3.0 through 3.15 all give "2/1".
     */
    private static final NavigableMap<Double, String> FRACTIONAL_ODDS = new TreeMap<>();

    static {
        FRACTIONAL_ODDS.put(1.1, "1/10");
        FRACTIONAL_ODDS.put(1.15, "3/20");
        FRACTIONAL_ODDS.put(1.2, "1/5");
        FRACTIONAL_ODDS.put(1.25, "1/4");
        FRACTIONAL_ODDS.put(1.3, "3/10");
        FRACTIONAL_ODDS.put(1.36, "4/11");
        FRACTIONAL_ODDS.put(1.4, "2/5");
        FRACTIONAL_ODDS.put(1.44, "4/9");
        FRACTIONAL_ODDS.put(1.5, "1/2");
        FRACTIONAL_ODDS.put(1.53, "8/15");
        FRACTIONAL_ODDS.put(1.57, "4/7");
        FRACTIONAL_ODDS.put(1.6, "8/13");
        FRACTIONAL_ODDS.put(1.65, "2/3");
        FRACTIONAL_ODDS.put(1.7, "8/11");
        FRACTIONAL_ODDS.put(1.75, "3/4");
        FRACTIONAL_ODDS.put(1.8, "4/5");
        FRACTIONAL_ODDS.put(1.85, "5/6");
        FRACTIONAL_ODDS.put(1.9, "10/11");

        FRACTIONAL_ODDS.put(2.0, "1/1");
        FRACTIONAL_ODDS.put(2.05, "21/20");
        FRACTIONAL_ODDS.put(2.1, "11/10");
        FRACTIONAL_ODDS.put(2.2, "6/5");
        FRACTIONAL_ODDS.put(2.25, "5/4");
        FRACTIONAL_ODDS.put(2.3, "13/10");
        FRACTIONAL_ODDS.put(2.35, "11/8");
        FRACTIONAL_ODDS.put(2.4, "7/5");
        FRACTIONAL_ODDS.put(2.45, "7/5");
        FRACTIONAL_ODDS.put(2.5, "6/4");
        FRACTIONAL_ODDS.put(2.6, "8/5");
        FRACTIONAL_ODDS.put(2.65, "13/8");

        FRACTIONAL_ODDS.put(2.7, "17/10");
        FRACTIONAL_ODDS.put(2.75, "7/4");
        FRACTIONAL_ODDS.put(2.8, "9/5");
        FRACTIONAL_ODDS.put(2.85, "15/8");
        FRACTIONAL_ODDS.put(2.9, "19/10");
        FRACTIONAL_ODDS.put(2.95, "19/10");
        FRACTIONAL_ODDS.put(3.0, "2/1");
        FRACTIONAL_ODDS.put(3.05, "2/1");
        FRACTIONAL_ODDS.put(3.1, "2/1");
        FRACTIONAL_ODDS.put(3.15, "2/1");
        FRACTIONAL_ODDS.put(3.2, "9/4");
        FRACTIONAL_ODDS.put(3.25, "9/4");
        FRACTIONAL_ODDS.put(3.3, "9/4");
        FRACTIONAL_ODDS.put(3.35, "9/4");
        FRACTIONAL_ODDS.put(3.4, "9/4");
        FRACTIONAL_ODDS.put(3.5, "5/2");
        FRACTIONAL_ODDS.put(3.55, "5/2");
        FRACTIONAL_ODDS.put(3.6, "5/2");
        FRACTIONAL_ODDS.put(3.7, "11/4");
        FRACTIONAL_ODDS.put(3.75, "11/4");
        FRACTIONAL_ODDS.put(3.8, "11/4");
        FRACTIONAL_ODDS.put(3.85, "11/4");
        FRACTIONAL_ODDS.put(4.0, "3/1");
        FRACTIONAL_ODDS.put(4.05, "3/1");
        FRACTIONAL_ODDS.put(4.1, "3/1");
        FRACTIONAL_ODDS.put(4.15, "16/5");
        FRACTIONAL_ODDS.put(4.2, "16/5");
        FRACTIONAL_ODDS.put(4.25, "16/5");
        FRACTIONAL_ODDS.put(4.3, "100/30");
        FRACTIONAL_ODDS.put(4.35, "100/30");
        FRACTIONAL_ODDS.put(4.4, "100/30");
        FRACTIONAL_ODDS.put(4.45, "7/2");
        FRACTIONAL_ODDS.put(4.5, "7/2");
        FRACTIONAL_ODDS.put(4.55, "7/2");
        FRACTIONAL_ODDS.put(4.6, "18/5");

        FRACTIONAL_ODDS.put(5.0, "4/1");
        FRACTIONAL_ODDS.put(5.5, "9/2");
        FRACTIONAL_ODDS.put(6.0, "5/1");
        FRACTIONAL_ODDS.put(6.5, "11/2");
        FRACTIONAL_ODDS.put(7.0, "6/1");
        FRACTIONAL_ODDS.put(7.5, "13/2");
        FRACTIONAL_ODDS.put(8.0, "7/1");
        FRACTIONAL_ODDS.put(8.5, "15/2");
        FRACTIONAL_ODDS.put(9.0, "8/1");
        FRACTIONAL_ODDS.put(9.5, "17/2");
        FRACTIONAL_ODDS.put(10.0, "9/1");
        FRACTIONAL_ODDS.put(10.5, "19/2");
        FRACTIONAL_ODDS.put(11.0, "10/1");
        FRACTIONAL_ODDS.put(12.0, "11/1");
        FRACTIONAL_ODDS.put(13.0, "12/1");
        FRACTIONAL_ODDS.put(14.0, "13/1");
        FRACTIONAL_ODDS.put(15.0, "14/1");
        FRACTIONAL_ODDS.put(16.0, "15/1");
        FRACTIONAL_ODDS.put(17.0, "16/1");
        FRACTIONAL_ODDS.put(18.0, "17/1");
        FRACTIONAL_ODDS.put(19.0, "18/1");
        FRACTIONAL_ODDS.put(20.0, "19/1");
        FRACTIONAL_ODDS.put(21.0, "20/1");
    }

    /**
     * The format name is compared ignoring case and surrounding spaces. An unknown name returns
     * the plain String.valueOf text without padding.
     */
    public static String formatOdds(String oddsFormat, double odd) {
        String format = oddsFormat;
        if (format == null || format.length() == 0) {
            format = "decimal";
        }
        String oddText = String.valueOf(odd);
        if (AppUtils.isSameText("decimal", format)) {
            String[] parts = oddText.split("\\.");
            // Pads a single decimal digit to two, so 1.5 gives "1.50" and 2.0 gives "2.00", while
            // 2.25 comes back as is.
            if (parts.length == 2 && parts[1].trim().length() == 1) {
                return oddText + "0";
            }
            return oddText;
        } else if (AppUtils.isSameText("fractional", format)) {
            // A direct lookup hits only when the double equals a key exactly, as 2.5 gives "6/4".
            final String exactFraction = OddsFormat.FRACTIONAL_ODDS.get(odd);
            if (exactFraction != null && exactFraction.length() > 0) {
                return exactFraction;
            } else {
                String fraction;
                // Otherwise takes a key just below the odd. The band is 0.05 under 3.5, 0.1 up to
                // 4.65, and 0.5 above that. For example, 1.52 matches 1.5 and gives "1/2". Keys
                // are met from the largest down, so the nearest key below the odd wins.
                for (Double value : FRACTIONAL_ODDS.descendingKeySet()) {
                    fraction = OddsFormat.FRACTIONAL_ODDS.get(value);
                    // less than 3.5
                    double rest = odd - value;
                    // The band depends on the odd, not on the key. For 2.97 the walk meets 2.95
                    // with a rest of 0.02 before it reaches 2.9, so it gives "19/10".
                    if (odd < 3.5) {
                        if (rest >= 0 && rest <= 0.05) {
                            return fraction;
                        }
                        // less than or equal to 4.65
                    } else if (odd <= 4.65) {
                        if (rest >= 0 && rest <= 0.1) {
                            return fraction;
                        }
                    } else {
                        // Greater than 4.65
                        if (rest >= 0 && rest <= 0.5) {
                            return fraction;
                        }
                    }
                }
                // Reached when no key lies within the band below the odd: 1.05 is under the
                // smallest key 1.1, and 25.0 is more than 0.5 above the largest key 21.0.
                return "N/A";
            }
        } else if (AppUtils.isSameText("american", format)) {
            int american;
            // Below 2 the result is negative: 1.5 gives -100/0.5 = -200. From 2 up it is positive:
            // 2.5 gives 150. The odd is taken in whole hundredths, so 2.3 gives 130 and 1.1 gives
            // -1000; the int cast truncates, so 1.3 gives -333.
            if (odd < 2) {
                american = (int) (-10000.0 / (Math.round(odd * 100.0) - 100));
            } else {
                american = (int) (Math.round(odd * 100.0) - 100);
            }
            return american != 0 ? String.valueOf(american) : "N/A";
        }
        return oddText;
    }
}
