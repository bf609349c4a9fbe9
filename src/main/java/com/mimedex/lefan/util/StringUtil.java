/*
 * Small string helpers: null and blank checks, empty-to-default substitution, and money formatting
 * with fewer decimals for larger amounts.
 */
package com.mimedex.lefan.util;

import java.util.Random;

public class StringUtil {
    private static final char[] ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    private static final int ALPHANUMERIC_LENGTH = ALPHANUMERIC.length;
    private static final Random random = new Random();

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        if (str == null) {
            return false;
        }

        // Trims first, so a string of only spaces counts as blank.
        return isNotEmpty(str.trim());
    }

    public static String nullToEmpty(String str) {
        return defaultIfEmpty(str, "");
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        return isNotEmpty(str) ? str : defaultStr;
    }

    /**
     * Uses two decimals below 100, one below 1000 and none above: 12.5 gives 12.50, 250.4 gives
     * 250.4 and 1234.6 gives 1235. Negative amounts take two decimals, a null argument throws on
     * unboxing, and the decimal sign follows the default locale.
     */
    public static String formatMoney(Double money) {
        String result = null;
        if (money < 100) {
            result = String.format("%.2f", money);
        } else if (money < 1000) {
            result = String.format("%.1f", money);
        } else {
            result = String.format("%.0f", money);
        }

        return result;
    }
}
