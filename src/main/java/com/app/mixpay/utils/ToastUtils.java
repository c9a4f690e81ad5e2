/*
 * Shows centred toasts with a custom layout, built from string resources or plain text. Every
 * public entry point ends in buildToast, which cancels the previously built toast held in the
 * static field so only the newest message stays. Resource ids are resolved through
 * getLocalizedResources, so text follows the language saved in preferences rather than only the
 * system one. The Context is whatever MyApp.getInstance() returns when the class is first loaded.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;

import java.util.Locale;

public class ToastUtils {
    private static Context context = MyApp.getInstance();
    private static Toast toast;

    public static void showLong(int bodyId) {
        makeToastFromRes(bodyId, Toast.LENGTH_LONG).show();
    }

    public static void showLongFromRes(int bodyId) {
        makeToast(bodyId, Toast.LENGTH_LONG).show();
    }

    /**
     * Only this variant catches exceptions from resource lookup, inflation or show, printing them
     * instead of letting them propagate.
     */
    public static void showShortSafe(int bodyId) {
        try {
            makeToast(bodyId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortFromRes(int bodyId) {
        makeToastFromRes(bodyId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String desc) {
        createToast(desc, Toast.LENGTH_LONG).show();
    }

    public static void showLongText(String desc) {
        buildToast(desc, Toast.LENGTH_LONG).show();
    }

    public static void showShortText(String desc) {
        createToast(desc, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeToast(int bodyId, int time) {
        return buildToast(getLocalizedResources().getText(bodyId).toString(), time);
    }

    public static Toast makeToastFromRes(int bodyId, int time) {
        return createToast(getLocalizedResources().getText(bodyId).toString(), time);
    }

    public static void showShort(String desc) {
        buildToast(desc, Toast.LENGTH_SHORT).show();
    }

    public static Toast createToast(String desc, int time) {
        return buildToast(desc, time);
    }

    public static Toast buildToast(String desc, int time) {
        // Cancelling first keeps rapid calls from stacking up. The new Toast then replaces the
        // static reference, so a later call cancels this one.
        if (toast != null)
            toast.cancel();
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(R.layout.toast_view, null);
        TextView content = toastView.findViewById(R.id.toast_view_content);
        content.setText(desc);

        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centred both ways, then moved 100 pixels up by the negative y offset.
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.setView(toastView);
        return toast;
    }

    private static Resources getLocalizedResources(){
        Resources resources = context.getResources();
        // Stored codes EN, CH, JA and KO force that language. Any other value, including an absent
        // one, keeps the configuration's current primary locale.
        String LANGUAGE = PrefsHelper.getInstance().getString("LANGUAGE");
        Locale locale = null;
        if (TextUtils.equals("EN", LANGUAGE))
            locale = Locale.ENGLISH;
        else if (TextUtils.equals("CH", LANGUAGE))
            locale = Locale.CHINESE;
        else if (TextUtils.equals("JA", LANGUAGE))
            locale = Locale.JAPANESE;
        else if (TextUtils.equals("KO", LANGUAGE))
            locale = Locale.KOREAN;
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = resources.getConfiguration().getLocales().get(0);
            else
                locale = resources.getConfiguration().locale;
        }
        Configuration configuration = resources.getConfiguration();
        // Font scale is pinned to 1 and the locale replaced. updateConfiguration then applies this
        // to the context's shared Resources, so the change outlasts this single lookup.
        configuration.fontScale = 1f;
        // The strict greater-than sends API 24 itself to the setLocale branch; both branches
        // install the same single locale.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
            LocaleList localeList = new LocaleList(locale);
            configuration.setLocales(localeList);
        }else{
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration, null);
        return resources;
    }
}
