/*
 * Shows the settings list with the current language and coin unit, and swaps in a LanguageFragment
 * for choosing either one. Both choices share one fragment class and one frame, and the TYPE
 * argument (1 for language, 2 for coin) selects the list. While a list is open the settings layout
 * is hidden, and the back arrow uses that visibility to decide between returning to the list and
 * finishing.
 */
package com.app.mixpay.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.app.mixpay.R;
import com.app.mixpay.fragment.LanguageFragment;
import com.app.mixpay.utils.PrefsHelper;

import java.util.Locale;

public class SettingActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImg;
    private TextView titleTv, languageTv, coinTv;
    private FragmentManager fragmentManager;
    private LinearLayout settingsLayout;
    private LanguageFragment listFragment;
    private RelativeLayout languageLayout, coinLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // bindViews must run before initData, which writes into the bound TextViews.
        bindViews();
        initData();
        bindListeners();
    }

    private void initData() {
        titleTv.setText(getString(R.string.Setting));
        fragmentManager = getSupportFragmentManager();
        settingsLayout.setVisibility(View.VISIBLE);

        // On N and later this reads the first locale of the configuration's LocaleList, and before
        // N the single locale field. zh, ja and ko are labelled by name; every other language
        // shows English.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        if (TextUtils.equals("zh", locale.getLanguage())) {
            languageTv.setText(R.string.chinese);
        } else if (TextUtils.equals("ja", locale.getLanguage())) {
            languageTv.setText(R.string.japanese);
        } else if (TextUtils.equals("ko", locale.getLanguage())) {
            languageTv.setText(R.string.Korean);
        } else {
            languageTv.setText(R.string.english);
        }
    }

    private void bindListeners() {
        backImg.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_setting_back_img);
        titleTv = findViewById(R.id.activity_setting_title_tv);
        settingsLayout = findViewById(R.id.activity_setting_ll);
        languageLayout = findViewById(R.id.activity_setting_language_rl);
        languageTv = findViewById(R.id.activity_setting_language_tv);
        coinLayout = findViewById(R.id.activity_setting_coin_rl);
        coinTv = findViewById(R.id.activity_setting_coin_tv);
    }

    private void showCoinList() {
        listFragment = new LanguageFragment();
        Bundle data = new Bundle();
        data.putInt("TYPE", 2);
        listFragment.setArguments(data);
        // replace keeps at most one list fragment in the frame, so opening the other list swaps it
        // out.
        fragmentManager.beginTransaction().replace(R.id.activity_setting_frameLayout, listFragment).commit();
        titleTv.setText(getString(R.string.coin_unit));
    }

    private void showLanguageList() {
        listFragment = new LanguageFragment();
        Bundle data = new Bundle();
        data.putInt("TYPE", 1);
        listFragment.setArguments(data);
        fragmentManager.beginTransaction().replace(R.id.activity_setting_frameLayout, listFragment).commit();
        titleTv.setText(getString(R.string.Language));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_back_img:
                // GONE means a list is showing, so back shows the settings layout and restores the
                // title instead of leaving. The fragment stays in the frame until a list is opened
                // again and replaces it.
                if (settingsLayout.getVisibility() == View.GONE) {
                    settingsLayout.setVisibility(View.VISIBLE);
                    titleTv.setText(getString(R.string.Setting));
                } else {
                    finish();
                }
                break;
            case R.id.activity_setting_language_rl:
                settingsLayout.setVisibility(View.GONE);
                showLanguageList();
                break;
            case R.id.activity_setting_coin_rl:
                settingsLayout.setVisibility(View.GONE);
                showCoinList();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning to this screen shows the stored COIN_TYPE; an empty
        // or missing value displays USD.
        String coin = PrefsHelper.getInstance().getString("COIN_TYPE");
        if (TextUtils.isEmpty(coin)) {
            coinTv.setText("USD");
        } else {
            coinTv.setText(coin);
        }
    }
}
