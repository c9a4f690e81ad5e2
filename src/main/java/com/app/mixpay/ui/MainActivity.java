/*
 * Runs the app's main screen: a ViewPager of five pages switched by a row of tab views, plus the
 * background work that starts when the screen opens. onCreate binds the views, and initMainPage
 * then registers the push and download receivers, builds the pages, sends the signed start-up
 * requests and starts a repeating device-online check; setListeners links tab clicks and page
 * changes so the current page decides which tab is highlighted. The due-orders and balance replies
 * each store their data in a field and call checkLoanDueWarnings, which waits until both exist, so
 * either reply may arrive first. A version check in onResume can show an update dialog. When that
 * download completes, UpdateAppReceiver goes through the install-permission check to installApk,
 * which compares the archive's package name and signing certificates with the installed app's
 * before starting the installer.
 */
package com.app.mixpay.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.MainFragmentAdapter;
import com.app.mixpay.beans.LoanOrderBean;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.dialog.NeedPayPopup;
import com.app.mixpay.fragment.CloudFragment;
import com.app.mixpay.fragment.FinancialFragment;
import com.app.mixpay.fragment.MainFragment;
import com.app.mixpay.fragment.OtcFragment;
import com.app.mixpay.fragment.ProfileFragment;
import com.app.mixpay.receiver.ConfirmDialog;
import com.app.mixpay.receiver.UpdateAppUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.TimeUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.just.agentweb.AgentWeb;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the one click listener for the five tab containers and for the ad overlay that
 * checkNewUserVoucher sets up; onClick has no case for the overlay, so its clicks do nothing
 * beyond stopping touches from reaching the page beneath.
 */
public class MainActivity extends AllBaseActivity implements View.OnClickListener {
    /**
     * Tab views bound in bindViews. Each tab's pager index comes from the order in which
     * initMainPage adds the fragments: home 0, financial 1, OTC 2, property 3, mine 4. onClick,
     * onPageSelected, applyPendingTab and switchTab all rely on this order.
     */
    private RelativeLayout propertyTab, mineTab, homeTab, otcTab, financialTab;
    /**
     * mineDot is the badge on the mine tab: checkLoanDueWarnings makes it visible, and a click on
     * the mine tab hides it and records which order was seen.
     */
    private ImageView propertyImg, mineImg,  homeImg, otcImg, financialImg, mineDot;
    private TextView propertyTv, mineTv, homeTv, otcTv, financialTv;
    /**
     * Page list given to MainFragmentAdapter; each fragment's index in it is its pager position.
     */
    private List<Fragment> fragments;
    private MainFragmentAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Kept as fields because other methods reach into them after setup: defiFragment for loadRule
     * and for its web view in onKeyDown, and otcFragment for coin selection, sell switching and
     * refreshView.
     */
    private MainFragment homeFragment;
    private OtcFragment otcFragment;
    private FinancialFragment defiFragment;
    /**
     * phone is read once in initMainPage and reused by the balance, due-order, device and voucher
     * requests. pendingTab holds the MAIN_WALLET extra until applyPendingTab can act on it after
     * onResume, and then goes back to null.
     */
    private String phone, pendingTab;
    /**
     * Set true in onResume and not cleared in this class, so applyPendingTab acts only after the
     * first resume.
     */
    private boolean resumed;
    private UpdateAppUtils updateDialog;
    private UpdateAppReceiver updateReceiver;
    /**
     * Filled from two separate asynchronous replies, loadDueOrders and fetchBalance.
     * checkLoanDueWarnings runs after each reply but returns early until both fields are non-null,
     * so the two requests may finish in either order.
     */
    private List<LoanOrderBean> loanOrders;
    private Map<String, String> balanceMap;
    /**
     * What a click on the mine tab writes to the PROFILEDOT preference, as tradeId:type. The type
     * starts at 7, and checkLoanDueWarnings switches it to 3 when the newest due order is expiring
     * soon, giving for example T9:3.
     */
    private String profileDotTradeId;
    private int profileDotType = 7;

    /**
     * Registered with MobPush in initMainPage and removed in onDestroy. Only the
     * opened-notification callback changes anything; the other callbacks just log.
     */
    private MobPushReceiver pushCallback = new MobPushReceiver() {
        @Override
        public void onNotifyMessageReceive(Context context, MobPushNotifyMessage pushMessage) {
            LogUtils.logDebug("MOBPUSH", "onNotifyMessageReceive");
        }

        @Override
        public void onCustomMessageReceive(Context context, MobPushCustomMessage customPushMessage) {
            LogUtils.logDebug("MOBPUSH", "onCustomMessageReceive");
            LogUtils.logDebug("MOBPUSH", "onCustomMessageReceive=" + customPushMessage.getContent());
        }

        @Override
        public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage pushMessage) {
            LogUtils.logDebug("MOBPUSH", "onNotifyMessageOpenedReceive");
            String content = pushMessage.getContent();
            LogUtils.logDebug("MOBPUSH", "onNotifyMessageOpenedReceive=" + content);
            // An empty stored PHONE sends the user to LoginActivity and closes this screen.
            // Otherwise a payload containing defi moves the pager to position 1, the same rule
            // handlePushExtras applies to launch intents.
            if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("PHONE"))) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                if (!TextUtils.isEmpty(content) && content.contains("defi")) {
                    viewPager.setCurrentItem(1);
                }
            }
        }

        @Override
        public void onTagsCallback(Context context, String[] strings, int i, int i1) {

        }

        @Override
        public void onAliasCallback(Context context, String rid, int i, int errorCode) {
            LogUtils.logDebug("MOBPUSH", "onAliasCallback=" + rid);
        }
    };

    /**
     * Needs bindViews to have run first, because it hides and selects tab views. It registers the
     * receivers, starts the device poll, builds the five pages and then sends the start-up
     * requests. Those requests are asynchronous, so their replies arrive later and in any order.
     */
    private void initMainPage() {
        MobPush.addPushReceiver(pushCallback);
        registerUpdateReceiver();

        // Makes this activity reachable through the static getInstance().
        instance = this;
        phone = PrefsHelper.getInstance().getString("PHONE");
        MobPush.setAlias(phone);
        UserInfoUploader.loadPhone();
        // Starts the repeating device-online check; checkDeviceOnline decides whether the loop
        // continues or ends.
        scheduleDeviceCheck();
        Intent intent = getIntent();

        // The requested tab is only stored here, because applyPendingTab ignores it until onResume
        // has set resumed.
        if (intent.hasExtra("MAIN_WALLET")) {
            pendingTab = intent.getStringExtra("MAIN_WALLET");
        }

        setStatusBarColor(R.color.purple_main);
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Both tabs start hidden. loadTabFlags() shows them again only when the server flags ask
        // for it.
        otcTab.setVisibility(View.GONE);
        financialTab.setVisibility(View.GONE);

        // setListeners attaches the listener that highlights tabs only later, so the starting
        // page's icon is selected by hand here.
        homeImg.setSelected(true);
        // The add order below sets the pager positions: 0 home, 1 financial, 2 OTC, 3 cloud
        // (property tab), 4 profile (mine tab). Changing it means changing every index used in
        // this class.
        fragments = new ArrayList<>();
        homeFragment = new MainFragment();
        fragments.add(homeFragment);

        defiFragment = new FinancialFragment();
        fragments.add(defiFragment);
        otcFragment = new OtcFragment();
        fragments.add(otcFragment);

        CloudFragment cloudFragment = new CloudFragment();
        fragments.add(cloudFragment);

        ProfileFragment profileFragment = new ProfileFragment();
        fragments.add(profileFragment);
        pagerAdapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // registerLending and registerOtc send signed registration requests whose replies are only
        // logged.
        registerLending();
        registerOtc();
        // Called after setAdapter so that the setCurrentItem call inside it can move the pager.
        handlePushExtras(getIntent());
        showNotificationDialog();
        loadDueOrders();
        fetchBalance();

    }

    private void setListeners() {
        propertyTab.setOnClickListener(this);
        financialTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        otcTab.setOnClickListener(this);

        // Keeps the tab highlight in step with the pager, whether the page changed through a tab
        // click, a swipe, a push message or switchTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is reset to the default look first, so only one tab is highlighted
                // after each change. Each page also reports its name through UserInfoUploader, and
                // any position above 3 is treated as the mine page.
                resetTabColors();
                if (position == 0) {
                    homeImg.setSelected(true);
                    homeTv.setTextColor(getResources().getColor(
                            R.color.text_new_value_color));
                    UserInfoUploader.getInstance().uploadInfo("HomePage");
                } else if (position == 1) {
                    financialImg.setSelected(true);
                    financialTv.setTextColor(getResources().getColor(
                            R.color.text_new_value_color));
                    UserInfoUploader.getInstance().uploadInfo("defi");
                } else if (position == 2) {
                    otcImg.setSelected(true);
                    otcTv.setTextColor(getResources().getColor(
                            R.color.text_new_value_color));
                    UserInfoUploader.getInstance().uploadInfo("OTC");
                } else if (position == 3) {
                    propertyImg.setSelected(true);
                    propertyTv.setTextColor(getResources().getColor(
                            R.color.text_new_value_color));
                    UserInfoUploader.getInstance().uploadInfo("assets");
                } else {
                    mineImg.setSelected(true);
                    mineTv.setTextColor(getResources().getColor(
                            R.color.text_new_value_color));
                    UserInfoUploader.getInstance().uploadInfo("setting");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Must run before initMainPage and setListeners, which use every field bound here.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.activity_main_viewpager);
        propertyTab = findViewById(R.id.activity_main_property_rl);
        propertyImg = findViewById(R.id.activity_main_property_img);
        propertyTv = findViewById(R.id.activity_main_property_tv);
        mineTab = findViewById(R.id.activity_main_mine_rl);
        mineImg = findViewById(R.id.activity_main_mine_img);
        mineTv = findViewById(R.id.activity_main_mine_tv);
        homeTab = findViewById(R.id.activity_main_home_page_rl);
        homeImg = findViewById(R.id.activity_main_home_page_img);
        homeTv = findViewById(R.id.activity_main_home_page_tv);
        otcTab = findViewById(R.id.activity_main_otc_rl);
        otcImg = findViewById(R.id.activity_main_otc_img);
        otcTv = findViewById(R.id.activity_main_otc_tv);
        financialTab = findViewById(R.id.activity_main_financial_rl);
        financialImg = findViewById(R.id.activity_main_financial_img);
        financialTv = findViewById(R.id.activity_main_financial_tv);
        mineDot = findViewById(R.id.activity_main_mine_dot);
    }


    // Shows the profile dot and repayment popups for loans that are due soon.
    private void checkLoanDueWarnings() {
        // Nothing happens until both loanOrders and balanceMap are set. The catch at the end
        // swallows any exception and stops the remaining checks. Examples include an empty order
        // list failing in get(size - 1), a currency missing from balanceMap (BigDecimal of null),
        // or a stored record with no colon.
        try {
            if (loanOrders == null || balanceMap == null) return;
            PrefsHelper prefsHelper = PrefsHelper.getInstance();
            Map<String, String> dueByCurrency = new HashMap<>();
            // The last order in the server's list is taken as the newest, both for the profile dot
            // and for the final popup.
            LoanOrderBean lastLoan = loanOrders.get(loanOrders.size() - 1);
            long lastLoanEndTime = lastLoan.getEndtime();
            String recentLess3TradeId = lastLoan.getTradeid();
            // PROFILEDOT holds the trade id and type written when the user last tapped the dot.
            // The dot is shown when nothing is stored or when the stored trade id differs from the
            // newest order's. profileDotTradeId is then set, so the next tap records this order.
            String profileDot = prefsHelper.getString("PROFILEDOT");
            if (TextUtils.isEmpty(profileDot)) {
                LogUtils.logDebug("ProfileDot", "从来没显示过");
                mineDot.setVisibility(View.VISIBLE);
                profileDotTradeId = recentLess3TradeId;
            } else {
                if (!TextUtils.equals(recentLess3TradeId, profileDot.split(":")[0])) {
                    LogUtils.logDebug("ProfileDot", "最新一条不是他");
                    mineDot.setVisibility(View.VISIBLE);
                    profileDotTradeId = recentLess3TradeId;
                }
            }
            // profileDotType becomes 3 whenever the newest order is expiring soon, whether or not
            // the dot was shown above; otherwise it keeps its value of 7.
            if (TimeUtils.isExpiringSoon(lastLoanEndTime)) {
                LogUtils.logDebug("ProfileDot", "小于3天,进来了");
                profileDotType = 3;
            }

            // Walks the orders in list order, keeping a running due total per currency, and stops
            // at the first order whose running total exceeds that currency's balance. Example: two
            // usdt orders due 30 and 50 against a usdt2 balance of 70 give 70 minus 30 = 40 (no
            // warning), then 70 minus 80 = -10, so the second order triggers a popup.
            for (int i = 0; i < loanOrders.size(); i++) {
                LoanOrderBean loanOrderBean = loanOrders.get(i);
                String currency = loanOrderBean.getCurrency().toLowerCase();

                // The key is lower-cased, and usdt becomes usdt2, so it matches the form used for
                // the balanceMap lookup below.
                if (TextUtils.equals("usdt", currency)) currency += "2";

                String amount = loanOrderBean.getDueamount();
                if (dueByCurrency.containsKey(currency)) {
                    amount = new BigDecimal(amount).add(new BigDecimal(dueByCurrency.get(currency))).toString();
                }
                dueByCurrency.put(currency, amount);
                BigDecimal balance = new BigDecimal(balanceMap.get(currency));
                BigDecimal due = new BigDecimal(amount);
                // Only the sign of the remaining amount is used; a negative value means this
                // order's running total is not covered.
                float remaining = balance.subtract(due).floatValue();
                if (remaining < 0) {
                    // A shortfall on an order that is expiring soon shows a type 1 popup at most
                    // once per trade per day of the month. The InsufficientLessThan3Days record is
                    // tradeId:day, where the day comes from Date.getDate(), 1 to 31. A popup
                    // appears when there is no record, when the record names another trade, or
                    // when the stored day differs from today's. Example: record T5:14 on the 14th
                    // suppresses T5 but not T6.
                    if (TimeUtils.isExpiringSoon(loanOrderBean.getEndtime())) {
                        String less3Record = prefsHelper.getString("InsufficientLessThan3Days");
                        if (TextUtils.isEmpty(less3Record)) {
                            LogUtils.logDebug("PopupWarnLess3day", "存入的数据为空");
                            NeedPayPopup needPayPopup = new NeedPayPopup(this);
                            String timeText = TimeUtils.getRemainingTimeText(loanOrderBean.getEndtime(), this);
                            needPayPopup.show(timeText, 1);
                            needPayPopup.setCoinType(loanOrderBean.getCurrency());
                            int day = new Date().getDate();
                            prefsHelper.putString("InsufficientLessThan3Days", loanOrderBean.getTradeid() + ":" + day);
                        } else {
                            LogUtils.logDebug("PopupWarnLess3day", "存入的数据" + less3Record);
                            String[] split = less3Record.split(":");

                            if (TextUtils.equals(loanOrderBean.getTradeid(), split[0])) {
                                if (!TextUtils.equals(split[1], "" + new Date().getDate())) {
                                    LogUtils.logDebug("PopupWarnLess3day", "3天到期但是今天没展示过");
                                    NeedPayPopup needPayPopup = new NeedPayPopup(this);
                                    String timeText = TimeUtils.getRemainingTimeText(loanOrderBean.getEndtime(), this);
                                    needPayPopup.show(timeText, 1);
                                    needPayPopup.setCoinType(loanOrderBean.getCurrency());
                                    int day = new Date().getDate();
                                    prefsHelper.putString("InsufficientLessThan3Days", loanOrderBean.getTradeid() + ":" + day);
                                }
                            } else {
                                LogUtils.logDebug("PopupWarnLess3day", "最新一笔3天到期没有展示过");
                                NeedPayPopup needPayPopup = new NeedPayPopup(this);
                                String timeText = TimeUtils.getRemainingTimeText(loanOrderBean.getEndtime(), this);
                                needPayPopup.show(timeText, 1);
                                needPayPopup.setCoinType(loanOrderBean.getCurrency());
                                int day = new Date().getDate();
                                prefsHelper.putString("InsufficientLessThan3Days", loanOrderBean.getTradeid() + ":" + day);
                            }
                        }
                    } else {
                        // A shortfall on an order not yet expiring soon shows the popup once per
                        // trade. InsufficientLessThan7Days stores only the trade id and is
                        // overwritten by the next trade shown.
                        String tradeid = loanOrderBean.getTradeid();
                        String less7Record = prefsHelper.getString("InsufficientLessThan7Days");
                        if (!TextUtils.equals(tradeid, less7Record)) {
                            LogUtils.logDebug("PopupWarnLess7day", "最新一笔7天到期没有展示过");
                            NeedPayPopup needPayPopup = new NeedPayPopup(this);
                            String timeText = TimeUtils.getRemainingTimeText(loanOrderBean.getEndtime(), this);
                            needPayPopup.show(timeText, 1);
                            needPayPopup.setCoinType(loanOrderBean.getCurrency());
                            prefsHelper.putString("InsufficientLessThan7Days", loanOrderBean.getTradeid());
                        }
                    }
                    // If the dot was already dismissed as type 7 and the newest order has since
                    // become expiring soon, the dot is shown again as type 3. It therefore
                    // reappears once as the deadline nears.
                    if (!TextUtils.isEmpty(profileDot) && TextUtils.equals("7", profileDot.split(":")[1])) {
                        if (TimeUtils.isExpiringSoon(lastLoanEndTime)) {
                            LogUtils.logDebug("ProfileDot", "小于3天了" + recentLess3TradeId);
                            mineDot.setVisibility(View.VISIBLE);
                            profileDotTradeId = recentLess3TradeId;
                            profileDotType = 3;
                        }
                    }

                    // Only the first shortfall is handled in a call; later orders get no popup
                    // until the next check.
                    return;

                }
            }
            // Reached only when every running total is covered. An expiring-soon newest order then
            // shows a type 2 popup without a coin type, once per trade id as tracked by
            // LessThan3Days.
            if (TimeUtils.isExpiringSoon(lastLoanEndTime)) {
                if (!TextUtils.equals(recentLess3TradeId, prefsHelper.getString("LessThan3Days"))) {
                    LogUtils.logDebug("PopupWarnLess3day", "最新一笔余额充足3天到期没有展示过");
                    NeedPayPopup needPayPopup = new NeedPayPopup(this);
                    String timeText = TimeUtils.getRemainingTimeText(lastLoanEndTime, this);
                    needPayPopup.show(timeText, 2);
                    prefsHelper.putString("LessThan3Days", recentLess3TradeId);
                }

            }

        } catch (Exception e) {

        }

    }


    /**
     * Sends the signed lending registration for the stored phone. The reply is only logged, and a
     * failure is ignored.
     */
    private void registerLending() {
        String phone = PrefsHelper.getInstance().getString("PHONE");

        // The stored phone is split at its first dash into a country prefix and a number, with any
        // plus sign removed: +852-12345678 gives prefix 852 and number 12345678. A phone with no
        // dash keeps prefix 86 and is sent whole.
        String mobileNoPrefix = "86";
        String mobileNo = phone;
        if (phone.contains("-")) {
            int index = phone.indexOf("-");
            mobileNoPrefix = phone.substring(0, index).replace("+", "");
            mobileNo = phone.substring(index + 1);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("mobile", mobileNo);
        map.put("mobilenoprefix", mobileNoPrefix);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");

        // sign is put into the map only after signData has run, so the signed query is built from
        // the other fields alone.
        String urlParam = AppSignUtil.buildSignedQuery(map);
        String sign = AppSignUtil.signData(urlParam.getBytes());
        map.put("sign", sign);

        String jsonData = new JSONObject(map).toString();
        LogUtils.logDebug("LendingRegisterRequest", jsonData);
        HttpClient.postJsonAsync("https://backend.example/mixapp/api/user/lendingregister", jsonData, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LendingRegister", result);
            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }

    /**
     * Holds the latest poll thread; each call to scheduleDeviceCheck replaces it.
     */
    private Thread onlineCheckThread;

    // Checks again after five seconds whether this device is still the logged-in one.
    private void scheduleDeviceCheck() {
        // Each thread sleeps 5000 ms and makes one request. checkDeviceOnline starts the next
        // thread only while the server still reports this device online, so the loop ends on an
        // offline answer, on a failed request, or once destroyed is set. A thread already sleeping
        // when the activity is destroyed still sends its request.
        if (destroyed) return;
        onlineCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(5000);
                checkDeviceOnline();

            }
        });
        onlineCheckThread.start();
    }

    /**
     * Set in onDestroy and read only by scheduleDeviceCheck before it starts another poll thread.
     */
    boolean destroyed;

    /**
     * Acts only when notifications are off for the app, and then at most once per week.
     */
    private void showNotificationDialog() {
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!enabled) {

            long lastTime = PrefsHelper.getInstance()
                    .getLong("NOTIFY_SHOW_TIME");
            // Seven days is 604800000 ms, below the int limit, so this int multiplication does not
            // overflow before the result is stored in the long.
            long oneWeek = 7 * 24 * 60 * 60 * 1000;
            long current = System.currentTimeMillis();

            if ((current - lastTime) < oneWeek) return;

            // The time is stored before the dialog appears, so the week counts from when it was
            // shown, whichever button the user presses.
            PrefsHelper.getInstance().putLong("NOTIFY_SHOW_TIME", current);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("").setMessage(getString(R.string.Open_notification))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.Go_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            //这里需要注意下，使用Build.VERSION_CODES里面的版本号
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                                // Android 8.0 and later take the package in EXTRA_APP_PACKAGE.
                                // Versions 5.0 to 7.1 read the app_package and app_uid extras.
                                // Versions 4.4 and 4.0.3 to 4.3 fall back to the app details
                                // screen.
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {//4.4
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {//4.0.3
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));

                            }
                            startActivity(intent);
                        }
                    }).create();
            dialog.show();
            // getButton returns the buttons only once the dialog has been shown, so the colours
            // are set after show().
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

        }
    }

    /**
     * Uses the same phone splitting and signing as registerLending, sent to the OTC registration
     * endpoint; the reply is only logged.
     */
    private void registerOtc() {
        String phone = PrefsHelper.getInstance().getString("PHONE");

        String mobileNoPrefix = "86";
        String mobileNo = phone;
        if (phone.contains("-")) {
            int index = phone.indexOf("-");
            mobileNoPrefix = phone.substring(0, index).replace("+", "");
            mobileNo = phone.substring(index + 1);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("mobile", mobileNo);
        map.put("mobilenoprefix", mobileNoPrefix);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");

        String urlParam = AppSignUtil.buildSignedQuery(map);
        String sign = AppSignUtil.signData(urlParam.getBytes());
        map.put("sign", sign);

        String jsonData = new JSONObject(map).toString();
        LogUtils.logDebug("OTCRegisterRequest", jsonData);
        HttpClient.postJsonAsync("https://backend.example/mixapp/api/user/otcregister", jsonData, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCRegister", result);
            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }

    /**
     * Registers the app with the WeChat SDK under APP_ID, and registers it again whenever the
     * WeChat refresh broadcast arrives. launchMiniProgram and shareTextToWeChat use wxApi, so this
     * must run before them.
     */
    private void registerWeChat() {
        final String APP_ID = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxApi.registerApp(APP_ID);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxApi.registerApp(APP_ID);
            }
        };
        registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    private IWXAPI wxApi;

    /**
     * Listens for DownloadManager completion so that a finished update download leads to
     * installation; onDestroy unregisters it.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        updateReceiver = new UpdateAppReceiver();
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Clears every tab's selected icon and text colour; onPageSelected calls it before
     * highlighting the new page.
     */
    private void resetTabColors() {
        propertyImg.setSelected(false);
        financialImg.setSelected(false);
        mineImg.setSelected(false);
        homeImg.setSelected(false);
        otcImg.setSelected(false);
        Resources resource = getResources();
        propertyTv.setTextColor(resource.getColor(R.color.mainDefault));
        financialTv.setTextColor(resource.getColor(R.color.mainDefault));
        mineTv.setTextColor(resource.getColor(R.color.mainDefault));
        homeTv.setTextColor(resource.getColor(R.color.mainDefault));
        otcTv.setTextColor(resource.getColor(R.color.mainDefault));
    }

    /**
     * Reached only from checkInstallPermission, which checks for Android 8.0 before calling it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        // Request code 1 is matched in onActivityResult(), which retries the install when the user
        // comes back, whatever result the settings screen reports.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getPackageName())), 1);
    }

    /**
     * Sends a pay request with a constant JSON payload on channel 02 through the unified pay
     * plugin.
     */
    private void startUnionPay() {
        String tn = "{\"msgType\":\"trade.precreate\",\"qrCode\":\"https://qr.alipay.com/bax03509vtdwfvhqiomh0049\"}";
        UnifyPayRequest unionPayRequest = new UnifyPayRequest();
        unionPayRequest.payChannel = "02";
        unionPayRequest.payData = tn;
        UnifyPayPlugin.getInstance(this).sendPayRequest(unionPayRequest);
    }

    /**
     * Opens a WeChat mini program in preview mode at a fixed pay path; needs wxApi from
     * registerWeChat.
     */
    private void launchMiniProgram() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/pay/pay?money=0.01";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        wxApi.sendReq(req);

    }

    /**
     * Shares a fixed text message to a WeChat chat session. The transaction id is the current time
     * in milliseconds, so each request carries its own id.
     */
    private void shareTextToWeChat() {
        WXTextObject textObject = new WXTextObject();
        textObject.text = "我是测试的，你能咋地";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = "别问我为啥，问就是逼走位！";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * Tells the server this device has gone offline. Its fields are signed the same way as the
     * other requests.
     */
    private void reportDeviceOffline() {

        Map<String, Object> parametersMap = new HashMap<>();
        parametersMap.put("apikey", AppSignUtil.appKey);
        parametersMap.put("phone", phone);
        parametersMap.put("udid", UserInfoUploader.udid);
        parametersMap.put("signatureversion", "1.0");
        parametersMap.put("signaturemethod", "SHA256WithRSA");

        // The sign value is computed over the query built from the five fields and only then added
        // to the map. The reply and any failure are ignored.
        String queryString = AppSignUtil.buildSignedQuery(parametersMap);
        byte[] toSignData = queryString.getBytes();
        String sign = AppSignUtil.signData(toSignData);

        parametersMap.put("sign", sign);

        JSONObject jsonObject = new JSONObject(parametersMap);
        String body = jsonObject.toString();
        String url = "https://backend.example/mixapp/device/offline";
        HttpClient.postJsonAsync(url, body, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException exception) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
            }
        });

    }

    /**
     * Picks one of two one-time ads from the voucher reply. With a data object, the new-user
     * voucher ad is shown once, guarded by the EXPERIENCE flag. Without one, EXPERIENCE is set, so
     * the voucher ad can no longer appear, and the coupon ad is shown once, guarded by INTEREST.
     */
    private void checkNewUserVoucher() {
        HttpClient.get("https://backend.example/mixapp/voucher/isnewuser/" + phone, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    long validStartTime, validEndTime;
                    // Both validity times are required; if one is missing, getLong throws before
                    // anything is shown.
                    validStartTime = dataJson.getLong("validStartTime");
                    validEndTime = dataJson.getLong("validEndTime");

                    String start = DateUtils.formatMonthDay(validStartTime);
                    String end = DateUtils.formatMonthDay(validEndTime);
                    final View ads = findViewById(R.id.activity_main_ads);
                    // Giving the overlay a click listener makes it clickable, so taps on it do not
                    // reach the page underneath.
                    ads.setOnClickListener(MainActivity.this);

                    PrefsHelper prefsHelper = PrefsHelper.getInstance();
                    boolean isNew = !prefsHelper.getBoolean("EXPERIENCE");
                    // The flag is set before the ViewStub is inflated, and a ViewStub can be
                    // inflated only once, so this block runs at most once while the flag stays
                    // stored.
                    if (isNew) {
                        ads.setVisibility(View.VISIBLE);
                        prefsHelper.putBoolean("EXPERIENCE", true);
                        ((ViewStub) findViewById(R.id.activity_main_new_user)).inflate();
                        ImageView close = findViewById(R.id.new_user_ad_close);
                        TextView expired = findViewById(R.id.new_user_ad_expired);
                        // Shows the validity window as the Expiration text followed by start-end,
                        // both formatted by DateUtils.formatMonthDay.
                        expired.setText(getString(R.string.Expiration) + start + "-" + end);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ads.setVisibility(View.GONE);
                            }
                        });
                        View joinNow = findViewById(R.id.new_user_ad_join_now);
                        joinNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ads.setVisibility(View.GONE);
                                Intent it = new Intent(MainActivity.this, CouponActivity.class);
                                it.putExtra("NewUser", "");
                                startActivity(it);
                            }
                        });
                    }
                } else {
                    PrefsHelper prefsHelper = PrefsHelper.getInstance();
                    final View ads = findViewById(R.id.activity_main_ads);
                    ads.setOnClickListener(MainActivity.this);
                    // Setting EXPERIENCE here means a later reply with data will no longer show
                    // the new-user ad.
                    prefsHelper.putBoolean("EXPERIENCE", true);
                    boolean isNew = !prefsHelper.getBoolean("INTEREST");
                    if (isNew) {
                        ads.setVisibility(View.VISIBLE);
                        prefsHelper.putBoolean("INTEREST", true);
                        ((ViewStub) findViewById(R.id.activity_main_coupon)).inflate();
                        ImageView close = findViewById(R.id.defi_coupon_ad_close);

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ads.setVisibility(View.GONE);
                            }
                        });
                        View joinNow = findViewById(R.id.defi_coupon_ad_get);
                        joinNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ads.setVisibility(View.GONE);
                                Intent it = new Intent(MainActivity.this, InviteAndShareActivity.class);
                                it.putExtra("BEAN", "https://www.backend.example/activity/coupon/invest/");
                                startActivity(it);
                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });


    }

    /**
     * Maps the stored tab name to a pager position: OTC to 2, assets to 3, finance to 1. Any other
     * value, null included, leaves the page as it is. The name is then cleared, so later resumes
     * do not switch again.
     */
    private void applyPendingTab() {
        if (!resumed)
            return;
        if (TextUtils.equals("OTC", pendingTab)) {
            viewPager.setCurrentItem(2);
        } else if (TextUtils.equals("assets", pendingTab)) {
            viewPager.setCurrentItem(3);
        } else if (TextUtils.equals("finance", pendingTab)) {
            viewPager.setCurrentItem(1);
        }
        pendingTab = null;

    }

    /**
     * Returns the activity that initMainPage stored, or null if no MainActivity has run it yet.
     */
    public static MainActivity getInstance() {
        return instance;
    }


    static MainActivity instance;

    /**
     * Asks the server whether this phone and device id are still online. The phone is URL-encoded;
     * udid is inserted as it is.
     */
    private void checkDeviceOnline() {
        String url = String.format("https://backend.example/mixapp/device/isonline?phone=%s&udid=%s",
                Uri.encode(phone), UserInfoUploader.udid);

        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoginDeviceMainResult", result);
                JSONObject jsonObject = new JSONObject(result);
                boolean isOnline = jsonObject.getBoolean("data");
                // A false data flag reports this device offline, broadcasts the logout action
                // through the application context and shows a toast, without starting another
                // poll. A true flag schedules the next check. A failed request schedules nothing,
                // so polling also stops then.
                if (!isOnline) {
                    reportDeviceOffline();
                    Intent intent = new Intent();
                    intent.setAction("com.app.mixpay.logout");
                    MyApp.getInstance().sendBroadcast(intent);
                    ToastUtils.showShortSafe(R.string.login_on_other_device);
                } else {
                    scheduleDeviceCheck();
                }
            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }


    /**
     * Fetches the latest version record. The data object, versionCode, versionName, downloadUrl
     * and the description for the current language are required. A missing or malformed force flag
     * falls back to false.
     */
    private void checkAppVersion() {
        HttpClient.get("https://backend.example/mixapp/wallet/checkVersion/1", new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if (dataJson != null) {
                    int versionCode = dataJson.getInt("versionCode");
                    String versionName = dataJson.getString("versionName");
                    boolean force = false;
                    try {
                        force = dataJson.getBoolean("force");
                    } catch (Exception e) {

                    }
                    String downloadUrl = dataJson.getString("downloadUrl");
                    String description = "";

                    // Chinese locales use description; all others use descriptionEn.
                    if (LocaleUtils.isChinese(MainActivity.this)) {
                        description = dataJson.getString("description");
                    } else {
                        description = dataJson.getString("descriptionEn");
                    }

                    // The download URL is also stored under DOWNLOAD_URL before the dialog is
                    // built.
                    PrefsHelper.getInstance().putString("DOWNLOAD_URL", downloadUrl);
                    showUpdateDialog(versionCode, versionName, force, downloadUrl, description);
                }

            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }

    /**
     * Requests the balance map for the stored phone with fixed activityid, btype and charge
     * values, signed like the other requests.
     */
    private void fetchBalance() {

        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("activityid", 2);
        map.put("phone", phone);
        map.put("btype", 1);
        map.put("charge", 0);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");

        String urlParam = AppSignUtil.buildSignedQuery(map);
        String sign = AppSignUtil.signData(urlParam.getBytes());
        map.put("sign", sign);

        String jsonData = new JSONObject(map).toString();
        LogUtils.logDebug("BBBBBBBBBB", jsonData);
        HttpClient.postJsonAsync("https://backend.example/mixapp/offchain/balance", jsonData, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                // The data entry is kept as a currency-to-amount map; checkLoanDueWarnings reads
                // its values as decimal strings under keys such as usdt2.
                Map<String, Object> map = JsonUtils.parseMap(result);
                balanceMap = (Map<String, String>) map.get("data");
                checkLoanDueWarnings();
            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openUnknownSourcesSettings(), whose screen reports cancelled
        // even when the user allowed installs.
        if (requestCode == 1) {
            installApk(MainActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing, except that the mine tab first
        // clears its dot. Page changes go through the pager, and onPageSelected updates the
        // highlight.
        switch (v.getId()) {
            case R.id.activity_main_home_page_rl:
                if (homeImg.isSelected()) return;
                viewPager.setCurrentItem(0);
                break;
            case R.id.activity_main_property_rl:
                if (propertyImg.isSelected()) return;

                viewPager.setCurrentItem(3);
                break;
            case R.id.activity_main_financial_rl:
                if (financialImg.isSelected()) return;
                viewPager.setCurrentItem(1);
                // The financial tab also loads rule 0 in the financial page, whereas switchTab can
                // pass another index.
                defiFragment.loadRule(0);
                break;
            case R.id.activity_main_otc_rl:
                if (otcImg.isSelected()) return;
                viewPager.setCurrentItem(2);
                break;
            case R.id.activity_main_mine_rl:
                // The dot is dismissed and PROFILEDOT written before the selected check, so a tap
                // clears the dot even when the mine page is already open. Example: trade T7 with
                // type 3 is stored as T7:3, which checkLoanDueWarnings compares with the newest
                // order next time.
                if (mineDot.getVisibility() == View.VISIBLE) {
                    mineDot.setVisibility(View.GONE);
                    PrefsHelper.getInstance().putString("PROFILEDOT", profileDotTradeId + ":" + profileDotType);
                    LogUtils.logDebug("ProfileDot", profileDotTradeId + ":" + profileDotType);
                }
                if (mineImg.isSelected()) return;
                viewPager.setCurrentItem(4);
                break;
        }
    }


    /**
     * Order matters: the layout must exist before bindViews, the views must be bound before
     * initMainPage uses them, and setListeners attaches the tab and page listeners last. Write
     * access to external storage is requested up front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        bindViews();
        initMainPage();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the download receiver, stops further device polls through destroyed, and
        // removes the push callback, ignoring any error from that removal.
        super.onDestroy();
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
        destroyed = true;
        try {
            MobPush.removePushReceiver(pushCallback);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // notBackOnDefi is false only for the Back key while pager position 1 is showing. In that
        // case the financial page's web view gets the key first, for example to go back in its own
        // history, and the activity handles Back only if the web view does not consume it.
        boolean notBackOnDefi = keyCode != KeyEvent.KEYCODE_BACK
                || viewPager.getCurrentItem() != 1;
        if (!notBackOnDefi) {
            AgentWeb agentWeb = defiFragment.getAgentWeb();
            if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Each recognised extra is handled in turn: MODEFY_LANGUAGE recreates the activity,
        // COIN_TYPE opens the OTC page with that coin selected, finance opens position 1, and push
        // message extras go through handlePushExtras.
        super.onNewIntent(intent);
        boolean localeModification = intent.hasExtra("MODEFY_LANGUAGE");
        if (localeModification) {
            recreate();
        }
        boolean switchCoin = intent.hasExtra("COIN_TYPE");
        if (switchCoin) {
            viewPager.setCurrentItem(2);
            String currency = intent.getStringExtra("COIN_TYPE");
            otcFragment.selectTabByCoin(currency);
        }
        boolean isFinance = intent.hasExtra("finance");
        if (isFinance) {
            viewPager.setCurrentItem(1);
        }
        handlePushExtras(intent);
    }

    @Override
    protected void onResume() {
        // If an update dialog exists, its confirm dialog is dismissed once the progress bar
        // reaches 100; any error reading it drops updateDialog, so the next resume checks the
        // version again. Without one, the version is checked on every resume unless
        // SKIP_VERSION_CHECK is set.
        super.onResume();
        if (updateDialog != null) {
            try {
                ConfirmDialog confirmDialog = updateDialog.getConfirmDialog();
                int progress = confirmDialog.progressBar.getProgress();
                if (progress == 100) {
                    confirmDialog.dismiss();
                }
            } catch (Exception e) {
                updateDialog = null;
            }
        } else {
            if (!AppConstants.SKIP_VERSION_CHECK)
                checkAppVersion();
        }
        // resumed must be set before applyPendingTab, which ignores the stored tab until then.
        resumed = true;
        applyPendingTab();
        MyApp.getInstance().loadRealNameResult();

    }

    @Override
    protected void onStart() {
        // Tab flags are fetched on every start, so the OTC and financial tabs follow the server's
        // current settings.
        super.onStart();

        loadTabFlags();
    }

    /**
     * Only the "msg" extra is handled. A "msg" extra with no message or no content is skipped.
     */
    private void handlePushExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Set<String> keySet = bundle.keySet();
        if (keySet == null || keySet.isEmpty()) {
            return;
        }
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Only the msg key is acted on; its value is read back as a MobPushNotifyMessage.
            if (key.equals("msg")) {
                MobPushNotifyMessage pushMessage = (MobPushNotifyMessage) bundle
                        .getSerializable("msg");
                String content = pushMessage != null ? pushMessage.getContent() : null;

                // A payload containing defi opens pager position 1, matching the rule in
                // pushCallback.
                if (content != null && content.contains("defi")) {
                    viewPager.setCurrentItem(1);
                }
                if (pushMessage != null)
                    pushMessage.getExtrasMap();
            }
        }
    }


    /**
     * Reacts to DownloadManager completion broadcasts using the update's download id from
     * UpdateAppUtils. A failed download is removed, a successful one goes to
     * checkInstallPermission, and a download with any other status is left alone. If the id is
     * negative or the query finds no row, installation is attempted anyway.
     */
    public class UpdateAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = UpdateAppUtils.downloadId;
                if (downloadId >= 0) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Filtering by id limits the query to the update's own download.
                    query.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        if (status == DownloadManager.STATUS_FAILED) {
                            downloadManager.remove(downloadId);
                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            MainActivity.this.checkInstallPermission();
                        }
                    } else {
                        MainActivity.this.checkInstallPermission();
                    }

                    // The cursor is closed on every path where the query returned one.
                    if (c != null) {
                        c.close();
                    }
                } else {
                    MainActivity.this.checkInstallPermission();
                }
            } else {
                // Any other action shows the download failure toast; the filter registered in
                // registerUpdateReceiver lets only DOWNLOAD_COMPLETE through.
                ToastUtils.showShortSafe(R.string.download_failure);
            }
        }
    }

    /**
     * color is a colour resource id, resolved here. The window needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the status bar colour to apply, and both calls need
     * Android 5.0, so older versions keep the default bar.
     */
    private void setStatusBarColor(int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 8.0 and later the app needs the install-unknown-apps permission. Without it the
     * settings screen opens, and onActivityResult retries installApk on return. Earlier versions
     * install directly.
     */
    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !getPackageManager().canRequestPackageInstalls()) {
            MainActivity.this.openUnknownSourcesSettings();
        } else {
            installApk(MainActivity.this);
        }
    }

    /**
     * Loads the orders due within 7 days into loanOrders. MyApp.dueLoanCount is set to their
     * count. The warning check runs only for a non-empty list.
     */
    private void loadDueOrders() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("dueday", 7);
        map.put("apikey", AppSignUtil.appKey);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");

        String urlParam = AppSignUtil.buildSignedQuery(map);
        String sign = AppSignUtil.signData(urlParam.getBytes());
        map.put("sign", sign);

        String jsonData = new JSONObject(map).toString();
        LogUtils.logDebug("LoanExpiringRequest", jsonData);
        HttpClient.postJsonAsync("https://backend.example/mixapp/lending/dueorders", jsonData, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanExpiringRes", result);
                JSONObject jsonObject1 = new JSONObject(result);

                // loanOrders is replaced even by an empty list. Only a non-empty list updates
                // dueLoanCount and triggers the check here, so an empty reply leaves the previous
                // count in MyApp.
                loanOrders = JsonUtils.parseList(jsonObject1.getString("data"), LoanOrderBean.class);
                if (loanOrders != null && loanOrders.size() > 0) {
                    MyApp.dueLoanCount = loanOrders.size();
                    checkLoanDueWarnings();
                }
            }

            @Override
            public void onFailure(Request call, IOException exception) {
                LogUtils.logDebug("LoanExpiringFail", "失败了");
            }
        });
    }

    /**
     * Reads the feature flags for the stored phone into MyApp and shows or hides the financial and
     * OTC tabs. A flag counts as on only when it equals 1, but the OTC tab is shown when either
     * otcbuy or otcsell is nonzero. A missing key makes getInt throw, leaving the flags after it
     * and the tab visibility unchanged.
     */
    public void loadTabFlags() {
        String phone = PrefsHelper.getInstance().getString("PHONE");
        String url = "https://backend.example/mixapp/frontend/mainpage/show?phone=" + Uri.encode(phone);
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("TabSResult", result);
                JSONObject jsonObject1 = new JSONObject(result);
                JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                int otcBuy = jsonObject2.getInt("otcbuy");
                int otcSell = jsonObject2.getInt("otcsell");
                int mixLending = jsonObject2.getInt("mixlending");
                int mixCard = jsonObject2.getInt("mixcard");
                MyApp.mixCardEnabled = mixCard == 1;
                MyApp.defiEnabled = jsonObject2.getInt("defi") == 1;
                MyApp.lendingEnabled = mixLending == 1;
                MyApp.powerChargePriceEnabled = jsonObject2.getInt("powerchargeprice") == 1;

                if (MyApp.defiEnabled) {
                    financialTab.setVisibility(View.VISIBLE);
                } else {
                    financialTab.setVisibility(View.GONE);
                }
                if (otcSell == 0 && otcBuy == 0) {
                    otcTab.setVisibility(View.GONE);
                } else {
                    otcTab.setVisibility(View.VISIBLE);
                }
                MyApp.otcBuyEnabled = otcBuy == 1;
                MyApp.otcSellEnabled = otcSell == 1;
                // The OTC page is refreshed only once its view exists, and any error from the
                // refresh is ignored.
                try {
                    if (otcFragment.getView() != null) {
                        otcFragment.refreshView();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Request call, IOException exception) {

            }
        });
    }

    /**
     * Public entry for moving to a page with a sub-selection. switchTab(2, 1) opens OTC and
     * switches it to selling; switchTab(1, n) opens the financial page and loads rule n; any other
     * sub-index only changes the page.
     */
    public void switchTab(int mainIndex, int subIndex) {
        viewPager.setCurrentItem(mainIndex);
        if (mainIndex == 2 && subIndex == 1) {
            otcFragment.switchToSell();
        }
        if (mainIndex == 1) {
            defiFragment.loadRule(subIndex);
        }
    }

    /**
     * Kept in updateDialog so that onResume can dismiss the finished progress dialog and
     * installApk can close it when the package is rejected.
     */
    private void showUpdateDialog(int versionCode, String versionName, boolean force, String downloadUrl, String description) {
        updateDialog = UpdateAppUtils
                .create(this)
                .setCancelable(force)
                .setNewVersionCode(versionCode)
                .setDescription(description)
                .setDownloadUrl(downloadUrl);
        updateDialog.checkUpdate();
    }


    /**
     * Installs the downloaded APK, found in the public Downloads folder under
     * UpdateAppUtils.APK_FILE_NAME. The archive must declare package com.app.mixpay and carry the
     * same signing certificates as the installed app; otherwise the update dialog is closed with a
     * toast. Any exception, such as a missing or unreadable file that leaves pi null, ends in the
     * install-failed toast.
     */
    private void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + UpdateAppUtils.APK_FILE_NAME;
            File apkFile = new File(path);
            PackageInfo pi = getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (!TextUtils.equals("com.app.mixpay", pi.packageName)) {
                ToastUtils.showShort(getString(R.string.Package_name_not_match));
                updateDialog.confirmDialog.dismiss();
                return;
            }
            if (!hasSameSignatures(pi)) {
                ToastUtils.showShort(getString(R.string.Install_failed));
                updateDialog.confirmDialog.dismiss();
                return;
            }
            // From Android 7.0 a file URI in an intent throws FileUriExposedException, so the file
            // is shared through the FileProvider authority with read permission granted to the
            // installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, "com.app.mixpay.fileprovider", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }

            // NEW_TASK lets the installer start even when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getString(R.string.Install_failed));
        }
    }

    /**
     * Compares the archive's and the installed app's signatures as sets, so order does not matter
     * but every certificate must match: archive {A} against installed {A, B} gives false. A null
     * or empty array on either side also gives false. Signature equality compares the encoded
     * bytes.
     */
    private boolean hasSameSignatures(PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
        PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        Set<Signature> archiveSigs = new HashSet<>(Arrays.asList(archiveInfo.signatures));
        Set<Signature> installedSigs = new HashSet<>(Arrays.asList(installed.signatures));
        return archiveSigs.equals(installedSigs);
    }

}
