package com.app.mixpay.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The in-app language: the LANGUAGE preference (CH, EN, JA or KO) when set, otherwise the system
 * locale.
 */
public class LocaleUtils {

    /**
     * Returns the app language code, CH, EN, JA or KO. Without a saved choice it follows the
     * system language, and any language other than Chinese, Japanese and Korean gives EN.
     */
    public static String getLanguage(Context context) {
        String language = PrefsHelper.getInstance().getString("LANGUAGE");
        // A saved value is returned as stored, without checking it is one of the four codes.
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        Locale locale;
        // API 24 and up give a locale list, and its first entry is used. Older versions have only
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Only the language is compared, so any Chinese region or script gives CH.
        if (TextUtils.equals(Locale.CHINESE.getLanguage(), locale.getLanguage())) {
            return "CH";
        } else if (TextUtils.equals(Locale.JAPANESE.getLanguage(), locale.getLanguage())) {
            return "JA";
        } else if (TextUtils.equals(Locale.KOREAN.getLanguage(), locale.getLanguage())) {
            return "KO";
        }
        return "EN";
    }

    public static boolean isChinese(Context context) {
        // Only CH counts, so JA and KO get the non-Chinese texts (msg, CategoryDesc).
        return TextUtils.equals("CH", getLanguage(context));
    }

    /**
     * Pay dates are shown as the server sends them for Chinese, and rewritten with the
     * Pay_date_detail text for any other language.
     */
    public static boolean shouldLocalizeDate(Context context) {
        return !isChinese(context);
    }
}
