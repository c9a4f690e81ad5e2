package com.app.mixpay;

import android.app.Application;

import com.app.mixpay.beans.AreaCodeBean;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

/**
 * The application. Holds the state shared between screens: the area codes, the picture-upload
 * states, the real-name status and the feature flags from frontend/mainpage/show.
 */
public class MyApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApp instance;

    /**
     * Area codes loaded at start (and again by the login screen's picker); null until then.
     */
    public List<AreaCodeBean> areaCodes;

    /**
     * Upload state per picture key: 1 uploading, 0 done, -1 failed. Written by the upload services
     * on their own threads and polled by the identity screens.
     */
    public static Map<String, Integer> uploadStates = new ConcurrentHashMap<>();

    /**
     * This is only overwritten when the real-name answer carries busiwaterno. Otherwise the
     * earlier value stays.
     */
    public static String busiWaterNo;

    /**
     * "0" not submitted, "1" under review, "2" verified, anything else failed.
     */
    public static String realnameAuditStatus;

    /**
     * Card status of the MIX card, 3 meaning active.
     */
    public static int mixCardStatus;

    /**
     * Number of loan orders due within 7 days.
     */
    public static int dueLoanCount;

    /**
     * These flags are all false until something sets them.
     */
    public static boolean mixCardEnabled;
    public static boolean otcBuyEnabled;
    public static boolean otcSellEnabled;
    public static boolean lendingEnabled;
    public static boolean defiEnabled;
    public static boolean powerChargePriceEnabled;

    /**
     * Shows FIC among the wallet coins (mainpage/fic).
     */
    public static boolean ficEnabled;

    /**
     * Shows USD among the wallet coins (mainpage/dollar).
     */
    public static boolean dollarEnabled;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getInstance already works for the request started
        // below.
        instance = this;
        loadAreaCodes();
    }

    /**
     * Loads the area codes that the phone checks read, as the login screen's picker does.
     */
    private void loadAreaCodes() {
        // A failure is ignored, so areaCodes stays null, or keeps what an earlier call stored.
        HttpClient.get(ApiUrls.GET_AREA_CODE, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                // Only the data array is kept. An answer without data throws inside onSuccess, and
                // nothing is stored.
                keepAreaCodes(new JSONObject(result).getJSONArray("data").toString());
            }
        });
    }

    /**
     * Keeps the area codes in memory and caches their JSON under AREA_CODE_KEY for the next start.
     */
    public List<AreaCodeBean> keepAreaCodes(String json) {
        // The JSON is cached before parsing, so even text that fails to parse is stored for the
        // next start.
        PrefsHelper.getInstance().putString(AppConstants.AREA_CODE_KEY, json);
        areaCodes = JsonUtils.parseList(json, AreaCodeBean.class);
        return areaCodes;
    }

    /**
     * Asks the server for the real-name result of the logged-in phone and keeps the audit status
     * and the business serial number for the identity screens.
     */
    public void loadRealNameResult() {
        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        map.put("btype", 1);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");

        // Only the fields put above are signed. sign is added after signing so that it is not part
        // of the signed text.
        String urlParam = AppSignUtil.buildSignedQuery(map);
        String sign = AppSignUtil.signData(urlParam.getBytes());
        map.put("sign", sign);

        // The body carries the same fields as the signed query, plus sign.
        String body = new JSONObject(map).toString();
        HttpClient.postJsonAsync(ApiUrls.REAL_NAME_RESULT_MIXKYC, body, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("RealNameResult", result);
                JSONObject jsonObject = new JSONObject(result);
                // Any other code leaves both statuses as they were. If response_detail is missing,
                // this throws after busiWaterNo may already have changed.
                if (jsonObject.getInt("code") == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("busiwaterno")) {
                        busiWaterNo = data.getString("busiwaterno");
                    }
                    realnameAuditStatus = data.getJSONObject("response_detail").getString("realname_audit_status");
                }
            }
        });
    }
}
