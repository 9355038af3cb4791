/*
 * Static helpers for text comparison and casing, preference access, activity and network checks,
 * random values, dialogs and toasts, and bet selection text. formatSelection expands short
 * selection codes with the pick's team names and passes the result to toTitleCase. toTitleCase
 * uses the two word lists to keep abbreviations upper-case and connecting words lower-case.
 * showDialogOnce builds on showConfirmDialog and records a "Don't show again" choice in the
 * preferences from getPrefs.
 */
package com.galleto.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.galleto.R;
import com.galleto.components.BooleanCallback;
import com.galleto.dto.XPickEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Tokens that toTitleCase upper-cases whole, matched ignoring case; entries listed twice do
     * not change the result.
     */
    private static final String[] TEAM_SUFFIXES = {"FC", "AC", "US", "HT", "FT", "CRB", "DNB", "FF", "FK", "SK", "AZ", "PSV", "IFK",
            "LA", "II", "U20", "U21", "U22", "U18", "U19", "U23", "SV", "IS", "MVV", "ALB", "VA", "NAC", "GJP", "JK",
            "F.C.", "A.C.", "SRB", "PFC", "AIK", "CSA", "SC", "IF", "CD", "SSC", "USA", "UK", "EU", "US", "NBA", "NHL",
            "ATP", "WTA", "PAOK", "(GRE)",
                  "(POR)", "(BUL)", "(BLR)", "VVV", "LKS", "SD", "PEC", "FCSB", "AS", "GKS", "CSKA",
            "BTTS", "BTS", "HT/FT", "HT", "FT", "QPR", "AFC", "SG", "URA", "CT", "PSG", "(DNB)"};

    /**
     * Tokens that toTitleCase lower-cases, such as the joining words in "to win or draw".
     */
    private static final String[] BET_STOP_WORDS = {"to", "of", "or", "win", "lost", "score", "goals", "corners", "teams", "draw", "no", "bet", "(draw", "bet)"};
    public static void logMessage(String msg) {
    }

    /**
     * Trimmed equality that ignores case; it returns false when either side is null or blank, so
     * two blank strings do not count as equal.
     */
    public static boolean isSameText(String a, String b) {
        if (AppUtils.isBlank(a) || AppUtils.isBlank(b)) {
            return false;
        }
        return a.toUpperCase(Locale.US).trim().equals(b.toUpperCase(Locale.US).trim());
    }

    /**
     * Matches a whole entry ignoring case, using the default locale to upper-case; it is not a
     * substring search.
     */
    public static boolean containsIgnoreCase(String s, String[] values) {
        for (String value : values) {
            if (value.toUpperCase().equals(s.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("top_picks_cfg", Context.MODE_PRIVATE);
    }

    /**
     * A 32-character hex string, a random UUID with its hyphens removed.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().replaceAll("[\\-\\s\\t]", "");
    }

    /**
     * isDestroyed exists only from API 17, so older systems check only for null and finishing.
     */
    public static boolean isActivityAlive(Activity a) {
        boolean ret = a != null && !a.isFinishing();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ret;
        }
        return ret && !a.isDestroyed();
    }

    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline; a
        // network still connecting counts as online.
        NetworkInfo nf = cn.getActiveNetworkInfo();
        return nf != null && nf.isConnectedOrConnecting();
    }

    /**
     * Finds a score-like pair anywhere in the text: one to four digits or spaces, a colon, then
     * one to four digits or spaces, as in "2:1" or "HT 1 : 0".
     */
    public static boolean hasTimeScore(String str) {
        String val = str.toUpperCase();
        return Pattern.compile("([0-9\\s]{1,4}[:][0-9\\s]{1,4})").matcher(val).find();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Gives 0 to max-1; max must be positive or nextInt throws.
     */
    public static int randomInt(int max) {
        return new Random().nextInt(max);
    }

    public static String formatSelection(XPickEntity pick, String selection) {
        String form = selection.toUpperCase().replace("DRAW NOT BET", "DNB");
        switch (form) {
            case "1":
                form = pick.getHome() + " to win";
                break;
            case "2":
                form = pick.getAway() + " to win";
                break;
            case "X":
                form = "DRAW";
                break;
            case "1X":
                form = pick.getHome() + " to win or draw";
                break;
            case "X2":
                form = pick.getAway() + " to win or draw";
                break;
            case "2 DNB":
            case "2 (DNB)":
                form = pick.getAway() + " to win (DNB)";
                break;
            case "BTTS":
            case "BTS":
                form = "Both teams to score";
                break;
            case "1 DNB":
            case "1 (DNB)":
                form = pick.getHome() + " to win (DNB)";
                break;
        }
        // Score-like selections use commas as decimal marks and lose the word SCORE. Other
        // selections use dots, and a leading "1 " or "2 " becomes the home or away name, so "2
        // +1.5" turns into the away name followed by " +1.5".
        if (hasTimeScore(form)) {
            form = form.replaceAll("\\.", ",").replace("SCORE", "").trim();
        } else {
            form = form.replace(',', '.');
            if (form.startsWith("1 ")) {
                form = pick.getHome() + form.substring(1);
            } else if (form.startsWith("2 ")) {
                form = pick.getAway() + form.substring(1);
            }
        }
        // For a football pick, "over 2,5" becomes "OVER 2.5 goals" here and "Over 2.5 goals" after
        // title-casing.
        if (!form.contains("CORNER") && !form.contains("GOAL") && !form.contains("POINT")) {
            // GOALS and POINTS
            if (form.startsWith("OVER") || form.startsWith("UNDER")) {
                form += pick.getDiscipline().equalsIgnoreCase("football") ? " goals" : " points";
            }
        }
        return AppUtils.toTitleCase(form, 2);
    }

    /**
     * new BigDecimal(double) keeps the double's exact binary value, so roundTo(1.005, 2) gives
     * 1.0, since 1.005 is stored slightly below itself. A negative place count throws.
     */
    public static double roundTo(double value, int decimalPlace) {
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * If the key is already stored as true, the callback gets false and no dialog appears.
     * Choosing the negative button stores the key, which keeps the dialog from returning; OK
     * leaves the key unset.
     */
    public static void showDialogOnce(Context ctx, String title, final CharSequence message, final String key, final BooleanCallback callback) {
        final SharedPreferences prefs = AppUtils.getPrefs(ctx);
        if (key != null && key.trim().length() > 0 && prefs.getBoolean(key, false)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        showConfirmDialog(ctx, title, message, "OK", "Don't show again", new BooleanCallback() {
            @Override
            public void onResult(boolean ok) {
                if (!ok) {
                    prefs.edit().putBoolean(key, true).apply();
                }
                if (callback != null) {
                    callback.onResult(ok);
                }
            }
        });
    }

    public static void showToast(Context ctx, String message, int lengthStatus) {
        Toast.makeText(ctx, message, lengthStatus).show();
    }

    /**
     * Only the two buttons report a result, true for OK and false for the cancel button; closing
     * the dialog another way calls nothing.
     */
    public static void showConfirmDialog(Context ctx, String title, CharSequence message, String okText, String cancelText, final BooleanCallback callback) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
        alert.show();
    }

    /**
     * Words shorter than minLen are upper-cased whole, and blank input is returned unchanged.
     */
    public static String toTitleCase(String input, int minLen) {
        if (isBlank(input)) {
            return input;
        }
        final StringBuilder ret = new StringBuilder();
        // A sign followed by digits, as in "-1.5", keeps hyphens inside words, so the split then
        // breaks on whitespace only. Without one, hyphens also separate words and are dropped, so
        // "real-madrid" becomes "Real Madrid".
        boolean hasSignedNumber = Pattern.compile("([\\-+][0-9]+)")
                .matcher(input.replaceAll("_", " ").replaceAll(" {2}", " ")).find();
        final String[] split = input.replaceAll("_", " ").replaceAll(" {2}", " ")
                .trim().split(hasSignedNumber ? "[\\s\\t]" : "[\\s\\t\\-]");
        // A single token longer than two characters is only capitalised and skips both lists:
        // "PSV" alone gives "Psv", while "PSV win" stays "PSV win".
        if (split.length == 1 && split[0].trim().length() > 2) {

            String cap = split[0].substring(0, 1).toUpperCase(Locale.ENGLISH);
            return cap + split[0].substring(1).toLowerCase(Locale.ENGLISH);
        } else {
            for (String s : split) {
                String validated;
                if (AppUtils.containsIgnoreCase(s, AppUtils.TEAM_SUFFIXES)) {
                    validated = s.toUpperCase(Locale.ENGLISH);
                } else if (AppUtils.containsIgnoreCase(s, AppUtils.BET_STOP_WORDS)) {
                    validated = s.toLowerCase(Locale.ENGLISH);
                } else if (s.length() >= minLen) {
                    String cap = s.substring(0, 1).toUpperCase(Locale.ENGLISH);
                    validated = cap + s.substring(1).toLowerCase(Locale.ENGLISH);
                } else {
                    validated = s.trim().toUpperCase(Locale.ENGLISH);
                }
                ret.append(validated).append(" ");
            }
            return ret.toString().trim();
        }
    }
}
