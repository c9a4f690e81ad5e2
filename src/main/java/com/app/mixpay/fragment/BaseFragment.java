/*
 * Gives every fragment that extends it a locale chosen from the stored LANGUAGE preference and a
 * fixed font. On creation, and again whenever a fragment that has a view becomes visible,
 * applyLocale resolves the locale, writes it into both the fragment's and the application's
 * resource configuration, and makes it the JVM default. onStart then applies one font file across
 * the view tree.
 */
package com.app.mixpay.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.mixpay.MyApp;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.TypefaceManager;

import java.util.Locale;

public class BaseFragment extends Fragment {

    /**
     * Maps the stored codes EN, CH, JA and KO to their locales. Any other value keeps the locale
     * already in the resource configuration, taken from the locale list on API 24 and up. That
     * includes null, which is what results when reading the preference throws.
     */
    private Locale resolveLocale() {

        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String language = null;
        try {
            language = prefsHelper.getString("LANGUAGE");
        } catch (Exception e) {

        }

        Locale locale;
        if (TextUtils.equals("EN", language))
            locale = Locale.ENGLISH;
        else if (TextUtils.equals("CH", language))
            locale = Locale.CHINESE;
        else if (TextUtils.equals("JA", language))
            locale = Locale.JAPANESE;
        else if (TextUtils.equals("KO", language))
            locale = Locale.KOREAN;
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = getResources().getConfiguration().getLocales().get(0);
            else
                locale = getResources().getConfiguration().locale;
        }
        Locale.setDefault(locale);
        return locale;
    }

    public void applyLocale() {

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        // Pins font scale to 1, so text size ignores the system font-size setting once this
        // configuration is applied below.
        config.fontScale = 1;
        Locale locale = resolveLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }

        Locale.setDefault(locale);
        res.updateConfiguration(config, dm);
        // The application's resources get the same configuration, so strings loaded through the
        // application object resolve in the same locale as this fragment.
        MyApp.getInstance().getResources().updateConfiguration(config, dm);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            applyLocale();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TypefaceManager.getInstance().applyFont(getView(), "fonts/din_pro.otf");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Skips the work while the fragment has no view, such as before onCreateView has run.
            if (getView() != null && isVisibleToUser) {
                applyLocale();
            }
        } catch (Exception e) {

        }
    }

}
