/*
 * Shows a launch screen that either displays a randomly picked ad image stored on the device, with
 * a five-second skip countdown, or waits one second when the locale's ad folder is empty. Both
 * paths end by opening the login screen when no phone value is stored and the main screen
 * otherwise. While an ad shows, loadAds asks a remote endpoint for ad metadata and matches the
 * chosen file's name against the returned URLs to fill adType and adPageName. The ad tap handler
 * reads those two fields to choose a destination. The handler, the timer, the skip button and the
 * ad tap all finish this activity after starting the next one.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.receiver.DownAdService;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AllBaseActivity {

    private RelativeLayout adLayout;
    private ImageView adImage, adBottomImage;
    private TextView counterText;
    private RelativeLayout counterLayout;
    /**
     * Stays -1 until loadAds finds a matching entry: 1 opens adPageName as a web page, 0 maps
     * adPageName to a screen, and any other value leads to the main screen.
     */
    private int adType = -1;
    private String adPageName;
    /**
     * Read once in initData; null or empty means the user goes to the login screen on every exit
     * path.
     */
    private String phone;
    /**
     * Reacts to any message by leaving the splash, so the message code sent from initData has no
     * meaning of its own.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            goToNextScreen();
        }
    };

    /**
     * Runs for 5000 ms and ticks every 1000 ms. onTick shows the seconds left, rounded up: with
     * 4300 ms left, 4300 / 1000 + 1 is evaluated as numbers before the text is joined, giving "5"
     * followed by the Skip string.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        public void onTick(long millisUntilFinished) {
            counterText.setText(millisUntilFinished / 1000 + 1 + " " + getString(R.string.Skip));
        }

        @Override
        public void onFinish() {
            goToNextScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //透明状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Views must be looked up before initData, because initData changes their visibility at
        // once.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onFinish cannot start another screen after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initData() {
        initCrashReport();

        phone = PrefsHelper.getInstance().getString("PHONE");

        // An exception anywhere in this block is swallowed, which also skips starting the ad
        // service below.
        try {
            // Ads are kept in one folder per language, either ads/zh or ads/en under the app's
            // files directory.
            String adDir = getFilesDir().getAbsolutePath() + "/ads";
            if (LocaleUtils.isChinese(this)) {
                adDir = adDir + "/zh";
            } else {
                adDir = adDir + "/en";
            }

            File parentFile = new File(adDir);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File[] files = parentFile.listFiles();
            // An empty folder hides the ad and the counter and leaves after one second through the
            // handler.
            if (files.length == 0) {
                counterText.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                counterText.setVisibility(View.VISIBLE);
                // Picks any stored file at random; with 3 files the index is 0, 1 or 2.
                int index = new Random().nextInt(files.length);
                String path = files[index].getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                adLayout.setVisibility(View.VISIBLE);
                adImage.setImageBitmap(bitmap);
                countDownTimer.start();

                // The metadata arrives asynchronously, so a tap before the reply sees adType -1
                // and goes to the main screen.
                loadAds(path);
            }

            // Started whether or not an ad was shown.
            startService(new Intent(this, DownAdService.class));
        } catch (Exception ignored) {
        }
    }

    private void loadAds(String adPath) {
        String language = LocaleUtils.getLanguage(this);
        String url;

        String area;
        // Sends area code 86 for a Chinese locale and 1 for every other locale, along with the
        // language code.
        if (LocaleUtils.isChinese(this)) {
            area = "86";
        } else {
            area = "1";
        }

        url = String.format("https://ads-api.example/appads/frontend/mainpage/ads?areacode=%s&language=%s", area, language);

        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("SplashAdRes", result);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Takes the text after the last slash, so ".../ads/en/banner.png" gives
                // "banner.png".
                String fileName = adPath.substring(adPath.lastIndexOf("/") + 1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonAd = jsonArray.getJSONObject(i);
                    String url = jsonAd.getString("url");
                    LogUtils.logDebug("SplashAdRes:", fileName + "   " + url);

                    // This is a substring match against each ad URL. The first entry that matches
                    // wins, and a missing "type" or "pagename" key throws, which leaves both
                    // fields at their previous values.
                    if (url.contains(fileName)) {
                        adType = jsonAd.getInt("type");
                        adPageName = jsonAd.getString("pagename");
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {
            }
        });
    }

    /**
     * Also called from the handler and the timer. The exception is printed rather than thrown, so
     * a failed start leaves the splash open.
     */
    public void goToNextScreen() {
        try {
            if (TextUtils.isEmpty(phone)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        // Skip navigates the same way as goToNextScreen and then cancels the timer so onFinish
        // does not navigate a second time.
        counterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so the countdown cannot open a second screen while
                // this tap is handled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                try {
                    // Logged-out users always go to login and never to the ad target.
                    if (TextUtils.isEmpty(phone)) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // The page name is passed as the URL extra, along with an "AD" marker.
                        if (adType==1){
                            Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                            intent.putExtra("AD", "AD");
                            intent.putExtra("URL", adPageName);
                            startActivity(intent);
                        }else if (adType==0){
                            // Names are compared exactly and case-sensitively, and any unlisted
                            // name opens the plain main screen.
                            if (TextUtils.equals("Exchange", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, ORTExchangeActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("assets", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("MAIN_WALLET", "assets");
                                startActivity(intent);
                            }else if (TextUtils.equals("lending", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, LendingActivity.class);
                                intent.putExtra("LENDING", 1);
                                startActivity(intent);
                            }else if (TextUtils.equals("OTC", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("MAIN_WALLET", "OTC");
                                startActivity(intent);
                            }else if (TextUtils.equals("Mix card", adPageName)){
                                Intent intent = new Intent(SplashActivity.this, MIXCardActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("Collection", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, ReceiveActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("transfer", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, ORTTransActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("Contact customer service", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, ContactUsActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("lending order", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, PledgeOrderActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("Detailed", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, ExchangeRecordActivity.class);
                                startActivity(intent);
                            }else if (TextUtils.equals("finance", adPageName)) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.putExtra("MAIN_WALLET", "finance");
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        // Runs after every logged-in branch so the splash does not stay on the
                        // back stack.
                        finish();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void initCrashReport() {
        LogUtils.init(this);
        // LogUtils is set up before the crash reporter; both are initialised first in initData so
        // later steps can log.
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initViews() {
        // Each field is assigned from activity_splash; the listeners and visibility changes depend
        // on these lookups.
        adLayout = findViewById(R.id.activity_splash_ad_rl);
        adImage = findViewById(R.id.activity_splash_ad_img);
        adBottomImage = findViewById(R.id.activity_splash_ad_bottom_img);
        counterText = findViewById(R.id.activity_splash_ad_counter);
        counterLayout = findViewById(R.id.activity_splash_ad_counter_rl);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Hides the bottom image when the ad plus bottom image plus a 30 px margin would be taller
        // than the display; heights are in pixels.
        if ((adImage.getHeight() + adBottomImage.getHeight() + 30) > displayHeight) {
            adBottomImage.setVisibility(View.GONE);
        } else {
            adBottomImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
