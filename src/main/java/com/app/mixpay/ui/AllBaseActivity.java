package com.app.mixpay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.mixpay.MyApp;
import com.app.mixpay.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the app's screens: applies the in-app language, asks for runtime permissions, hides the
 * keyboard, and answers the "com.app.mixpay.logout" broadcast (sent when the account is logged in
 * on another device) while the screen is in front.
 */
public class AllBaseActivity extends AppCompatActivity {

    /**
     * One code serves every request, so a result handler cannot tell requests apart by the code.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * The stored phone is the session (SplashActivity and LoginActivity go on to MainActivity while
     * it is set), so it is cleared before the task is replaced by the login screen.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared first, so the login screen does not forward straight back to MainActivity.
            PrefsHelper.getInstance().putString("PHONE", "");
            Intent login = new Intent(AllBaseActivity.this, LoginActivity.class);
            // Clearing the task removes the logged-in screens from the back stack.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass calls setContentView, so layouts inflate in the chosen language.
        applyLocale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so only the screen in front reacts. A
        // broadcast sent while no screen is in front is not received.
        IntentFilter filter = new IntentFilter("com.app.mixpay.logout");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from other
            // apps out.
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(logoutReceiver);
    }

    /**
     * Sets the language stored under "LANGUAGE" (EN/CH/JA/KO, else the system's) on this screen
     * and on the application, with the font scale fixed at 1.
     */
    public void applyLocale() {
        String language = PrefsHelper.getInstance().getString("LANGUAGE");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Ignores the system font size setting.
        config.fontScale = 1.0f;
        Locale locale;
        if (TextUtils.equals("EN", language)) {
            locale = Locale.ENGLISH;
        } else if (TextUtils.equals("CH", language)) {
            locale = Locale.CHINESE;
        } else if (TextUtils.equals("JA", language)) {
            locale = Locale.JAPANESE;
        } else if (TextUtils.equals("KO", language)) {
            locale = Locale.KOREAN;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty or unknown "LANGUAGE" keeps the first system locale.
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }
        // Also changes the default locale used for formatting, such as String.format.
        Locale.setDefault(locale);
        resources.updateConfiguration(config, dm);
        // Strings loaded through the application's resources then use the same language.
        MyApp.getInstance().getResources().updateConfiguration(config, dm);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks only for the permissions of the list that are not granted yet.
     */
    public void requestPermissionsIfNeeded(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        // With everything granted, no dialog is shown.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Before the window has a view there is no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
