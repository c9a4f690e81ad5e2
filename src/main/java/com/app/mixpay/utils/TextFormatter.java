package com.app.mixpay.utils;

import android.text.TextUtils;

/**
 * Display formatting of coin names, numbers and account numbers.
 */
public class TextFormatter {

    /**
     * Drops the digits of a coin code, so "USDT2" and "USDT3" show as "USDT".
     */
    public static String stripDigits(String text) {
        // null and "" come back unchanged. Every digit is removed, wherever it is.
        if (TextUtils.isEmpty(text)) return text;
        return text.replaceAll("\\d", "");
    }

    /**
     * Keeps only the digits, e.g. a pay-day label gives its day.
     */
    public static String stripNonNumeric(String text) {
        if (TextUtils.isEmpty(text)) return text;
        return text.replaceAll("\\D", "");
    }

    /**
     * Groups a card number in fours: "6222021234567890" becomes "6222 0212 3456 7890".
     */
    public static String formatCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) return cardNo;
        // Spaces are removed first, so grouping an already grouped number gives the same result.
        // The lookahead leaves no trailing space: "12345678" becomes "1234 5678".
        return cardNo.replaceAll("\\s+", "").replaceAll("(.{4})(?=.)", "$1 ");
    }

    /**
     * The last four characters of an account number, or the whole number when it is shorter.
     */
    public static String maskAccountTail(String accountNo) {
        if (TextUtils.isEmpty(accountNo)) return "";
        // "12345678" gives "5678", "123" stays "123", and null gives "".
        return accountNo.length() > 4 ? accountNo.substring(accountNo.length() - 4) : accountNo;
    }
}
