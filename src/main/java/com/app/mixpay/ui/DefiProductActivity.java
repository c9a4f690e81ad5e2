/*
 * Shows a single DeFi web page in AgentWeb, taken either from the DOWNLOAD_URL extra (with phone
 * and language appended) or a product rule page chosen by PRODUCT_ID. The page receives the phone
 * and device id on load and talks back through an android bridge. Bridge calls are relayed to a
 * main-thread Handler. Besides back and charge, the bridge can report that the session ended
 * elsewhere, which broadcasts a logout. The activity extends AppCompatActivity directly and
 * applies the stored language and a fixed font scale itself on every resume.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

import java.util.Locale;

public class DefiProductActivity extends AppCompatActivity {

    private AgentWeb agentWeb;

    private FrameLayout frameLayout;

    private String phone;

    private String coinType;

    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(newProgress==100) {
                agentWeb.getJsAccessEntrace().quickCallJs("setPhone", phone);
                agentWeb.getJsAccessEntrace().quickCallJs("setUdid", UserInfoUploader.udid);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Code 5 comes from offLine. It broadcasts the logout action through the application object
     * and shows the signed-in-elsewhere toast without closing this screen. Other messages carry an
     * action in obj, and only charge is acted on.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==5){
                Intent data= new Intent();
                data.setAction("com.app.mixpay.logout");
                MyApp.getInstance().sendBroadcast(data);
                ToastUtils.showShortSafe(R.string.login_on_other_device);
                return;
            }
            String action = (String) msg.obj;
            if(TextUtils.equals("charge",action)){
                Intent intent = new Intent(DefiProductActivity.this, ReceiveActivity.class);
                intent.putExtra("COIN_TYPE",coinType.toUpperCase());
                startActivity(intent);
            }
        }
    };

    public class ProductJsInterface{
        @JavascriptInterface
        public void back(){
            finish();
        }

        @JavascriptInterface
        public void goPage(String action,String coinType){
            DefiProductActivity.this.coinType = coinType;
            Message msg = Message.obtain();
            msg.obj = action;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void offLine(){
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Maps the stored LANGUAGE code EN, CH, JA or KO to a locale. Any other value, a missing one,
     * or a read that throws falls back to the first locale of the current configuration. The
     * result also becomes the JVM default.
     */
    private Locale resolveLocale(){
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String language = null;
        try{
            language = prefsHelper.getString("LANGUAGE");
        }catch (Exception e){

        }
        Locale locale = null;
        if(TextUtils.equals("EN",language)){
            locale = Locale.ENGLISH;
        }else if(TextUtils.equals("CH",language)){
            locale = Locale.CHINESE;
        }else if(TextUtils.equals("JA",language)){
            locale = Locale.JAPANESE;
        }else if(TextUtils.equals("KO",language)){
            locale = Locale.KOREAN;
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = getResources().getConfiguration().locale;
            }
        }
        Locale.setDefault(locale);
        return locale;
    }

    private void loadWeb() {

        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        phone = prefsHelper.getString("PHONE");

        AgentWeb.CommonBuilder builder;
        Intent intent = getIntent();
        // Stays empty when neither extra is present.
        String url ="";
        // DOWNLOAD_URL takes priority when both extras are present.
        if(intent.hasExtra("DOWNLOAD_URL")){
            url = intent.getStringExtra("DOWNLOAD_URL");
            // A link ending in a slash or in phone= is completed with the phone. For example, one
            // ending in ?phone= becomes ?phone=<phone>&lang=<language>, while one with no query
            // gets ?lang= appended instead.
            if(url.endsWith("/")||url.endsWith("phone="))
                url += phone;
            if(url.contains("?")){
                url += ("&lang=" + LocaleUtils.getLanguage(this));
            }else {
                url += ("?lang=" + LocaleUtils.getLanguage(this));
            }
        }else if(intent.hasExtra("PRODUCT_ID")){
            // A missing value yields -1, which is still written into the action parameter.
            int productId = intent.getIntExtra("PRODUCT_ID",-1);
            url = String.format("https://www.paysvc.example/h5mixapp/%s/defi/rule?action=%d",LocaleUtils.getLanguage(this),productId);
        }
        LogUtils.logDebug("加载的链接URL=" + url);
        builder = AgentWeb.with(this)
                .setAgentWebParent(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xFFFE7B32);
        agentWeb = builder.setWebChromeClient(chromeClient)
                .createAgentWeb()
                .ready()
                .go(url);

        agentWeb.getJsInterfaceHolder().addJavaObject("android",new	ProductJsInterface());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defi_product);
        frameLayout = findViewById(R.id.activity_defi_frame);
        loadWeb();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(agentWeb!=null) agentWeb.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyLocale();
    }

    /**
     * Runs on each resume, after onCreate has already started the page load. It changes the
     * activity's and the application's resources, not the address already requested.
     */
    public void applyLocale() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Keep the app's font size independent of the system font scale
        config.fontScale = 1.0f;
        Locale currentLocale = resolveLocale();
        // API 24 and above use a LocaleList, which also becomes the process default list; older
        // versions use the single-locale setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(currentLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(currentLocale);
        }
        Locale.setDefault(currentLocale);
        resources.updateConfiguration(config, dm);
        // The application's resources get the same configuration, so strings fetched through the
        // application context follow the chosen language too.
        MyApp.getInstance().getResources().updateConfiguration(config, dm);
    }
}
