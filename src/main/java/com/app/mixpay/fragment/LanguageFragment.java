/*
 * Shows a four-row choice list that sets either the app language or the display currency, chosen
 * by the TYPE argument. showCurrentSelection labels the rows and ticks the current value, which
 * comes from the device locale for language or from the COIN_TYPE preference for currency. Tapping
 * a row ticks it and stores its code in selectedCode, and saveAndRestart then writes that code to
 * LANGUAGE or COIN_TYPE and relaunches MainActivity on a cleared task. onCreateView must bind the
 * views before showCurrentSelection, which also sets the settingType and prefs that the click
 * handler needs.
 */
package com.app.mixpay.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.R;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.utils.PrefsHelper;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 1 for language, 2 for currency. Any other value leaves the layout's labels in place, and a
     * tap then saves nothing but still restarts.
     */
    private int settingType;
    private RelativeLayout chineseLayout;
    private ImageView chineseCheck;
    private TextView chineseText;
    private RelativeLayout englishLayout;
    private ImageView englishCheck;
    private TextView englishText;
    private TextView englishSoon;
    private RelativeLayout japaneseLayout;
    private ImageView japaneseCheck;
    private TextView japaneseText;
    private TextView japaneseDivider;
    private RelativeLayout koreanLayout;
    private ImageView koreanCheck;
    private TextView koreanText;
    private TextView koreanDivider;
    /**
     * Code that saveAndRestart stores: CH, EN, JA or KO for language, or CNY, USD, JPY or KRW for
     * currency.
     */
    public String selectedCode;
    private PrefsHelper prefs;

    private void bindViews(View layout) {
        this.chineseLayout = layout.findViewById(R.id.fragment_language_chinese_rl);
        this.chineseCheck = layout.findViewById(R.id.fragment_language_chinese_img);
        this.chineseText = layout.findViewById(R.id.fragment_language_chinese_tv);
        this.englishLayout = layout.findViewById(R.id.fragment_language_english_rl);
        this.englishCheck = layout.findViewById(R.id.fragment_language_english_img);
        this.englishText = layout.findViewById(R.id.fragment_language_english_tv);
        this.englishSoon = layout.findViewById(R.id.fragment_language_english_soon);

        this.japaneseLayout = layout.findViewById(R.id.fragment_language_japanese_rl);
        this.japaneseCheck = layout.findViewById(R.id.fragment_language_japanese_img);
        this.japaneseText = layout.findViewById(R.id.fragment_language_japanese_tv);
        this.japaneseDivider = layout.findViewById(R.id.fragment_language_japanese_divide);

        this.koreanLayout = layout.findViewById(R.id.fragment_language_korean_rl);
        this.koreanCheck = layout.findViewById(R.id.fragment_language_korean_img);
        this.koreanText = layout.findViewById(R.id.fragment_language_korean_tv);
        this.koreanDivider = layout.findViewById(R.id.fragment_language_korean_divide);
    }

    private void showCurrentSelection() {
        // Reading the arguments here means this method must run before any click is handled.
        this.settingType = getArguments().getInt("TYPE");
        prefs = PrefsHelper.getInstance();
        if (1 == settingType) {

            // Only language mode makes the Japanese and Korean rows and dividers visible; currency
            // mode leaves them as the layout defines them.
            this.englishText.setText(getString(R.string.english));
            this.chineseText.setText(getString(R.string.chinese));

            this.japaneseDivider.setVisibility(View.VISIBLE);
            this.japaneseLayout.setVisibility(View.VISIBLE);
            this.koreanLayout.setVisibility(View.VISIBLE);
            this.koreanDivider.setVisibility(View.VISIBLE);

            String language;
            // Uses the locale list on Android N and later and the single locale field before that;
            // uppercasing lets the comparisons below match values such as zh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = this.getResources().getConfiguration().getLocales().get(0).getLanguage().toUpperCase();
            } else {
                language = this.getResources().getConfiguration().locale.getLanguage().toUpperCase();
            }

            // The tick follows the current resource configuration, not the saved LANGUAGE
            // preference; a zh locale maps to the code CH, and any language other than zh, ja or
            // ko falls back to English.
            if (TextUtils.equals("ZH", language)) {
                this.chineseCheck.setVisibility(View.VISIBLE);
                this.englishCheck.setVisibility(View.GONE);
                this.selectedCode = "CH";
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);
            } else if (TextUtils.equals("JA", language)) {
                this.japaneseCheck.setVisibility(View.VISIBLE);
                this.koreanCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                this.chineseCheck.setVisibility(View.GONE);
                this.selectedCode = "JA";
            } else if (TextUtils.equals("KO", language)) {
                this.koreanCheck.setVisibility(View.VISIBLE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                this.chineseCheck.setVisibility(View.GONE);
                this.selectedCode = "KO";
            } else {
                this.englishCheck.setVisibility(View.VISIBLE);
                this.koreanCheck.setVisibility(View.GONE);
                this.chineseCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.selectedCode = "EN";
            }

        } else if (2 == settingType) {
            this.englishText.setText(getString(R.string.USD));
            this.chineseText.setText(getString(R.string.CNY));

            this.japaneseText.setText("JPY");
            this.koreanText.setText("KRW");

            // A missing or unrecognised COIN_TYPE ticks USD.
            String coinType = prefs.getString("COIN_TYPE");
            if (TextUtils.equals("CNY", coinType)) {
                this.chineseCheck.setVisibility(View.VISIBLE);
                this.englishCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);
                this.selectedCode = "CNY";
            } else if (TextUtils.equals("JPY", coinType)) {
                this.chineseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.VISIBLE);
                this.koreanCheck.setVisibility(View.GONE);
                this.selectedCode = "JPY";
            } else if (TextUtils.equals("KRW", coinType)) {
                this.chineseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.VISIBLE);
                this.selectedCode = "KRW";
            } else {
                this.englishCheck.setVisibility(View.VISIBLE);
                this.chineseCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);
                this.selectedCode = "USD";
            }
        }
    }

    private void bindClicks() {
        this.chineseLayout.setOnClickListener(this);
        this.englishLayout.setOnClickListener(this);
        this.japaneseLayout.setOnClickListener(this);
        this.koreanLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each row ticks itself, hides the other three ticks and saves right away, with no
        // separate confirm step.
        switch (view.getId()) {
            case R.id.fragment_language_chinese_rl:
                this.chineseCheck.setVisibility(View.VISIBLE);
                this.englishCheck.setVisibility(View.GONE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);
                if (settingType == 1) {
                    this.selectedCode = "CH";
                } else if (settingType == 2) {
                    this.selectedCode = "CNY";
                }
                // Called after selectedCode is set, so the new code is the one that gets saved.
                saveAndRestart();
                break;
            case R.id.fragment_language_english_rl:
                if (settingType == 1) {
                    this.selectedCode = "EN";
                } else if (settingType == 2) {
                    this.selectedCode = "USD";
                }
                this.chineseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.VISIBLE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);
                saveAndRestart();
                break;
            case R.id.fragment_language_japanese_rl:
                if (settingType == 1) {
                    this.selectedCode = "JA";
                } else if (settingType == 2) {
                    this.selectedCode = "JPY";
                }
                this.japaneseCheck.setVisibility(View.VISIBLE);
                this.chineseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                this.koreanCheck.setVisibility(View.GONE);

                saveAndRestart();

                break;
            case R.id.fragment_language_korean_rl:
                if (settingType == 1) {
                    this.selectedCode = "KO";
                } else if (settingType == 2) {
                    this.selectedCode = "KRW";
                }
                this.koreanCheck.setVisibility(View.VISIBLE);
                this.japaneseCheck.setVisibility(View.GONE);
                this.chineseCheck.setVisibility(View.GONE);
                this.englishCheck.setVisibility(View.GONE);
                saveAndRestart();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated from the activity's context with no parent view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_language, null);
        bindViews(view);
        showCurrentSelection();
        bindClicks();
        return view;
    }

    /**
     * Writes the preference before the restart, so the value is already stored when the new task
     * starts.
     */
    private void saveAndRestart() {
        if (settingType == 1) {
            prefs.putString("LANGUAGE", selectedCode);
        } else if (settingType == 2) {
            prefs.putString("COIN_TYPE", selectedCode);
        }

        // Restart the main activity to apply the new selection
        Intent intent = new Intent(getActivity(), MainActivity.class);

        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so every screen is
        // rebuilt under the new setting; finish then closes the activity that hosts this fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // MODEFY_LANGUAGE is attached with a fixed value for MainActivity to read on this launch.
        intent.putExtra("MODEFY_LANGUAGE", "XIUGAI");
        startActivity(intent);
        getActivity().finish();
    }

}
