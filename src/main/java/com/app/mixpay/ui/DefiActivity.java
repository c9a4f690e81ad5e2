/*
 * Hosts the localized DeFi web page in an AgentWeb view and records whether it was opened from an
 * ad or from the main screen. Once loading completes, it hands the page the stored phone and
 * device id. The page drives navigation through a JavaScript bridge named android. Bridge calls
 * arrive off the main thread, so they post messages to a Handler that starts the next screen on
 * the UI thread. An ad entry leaves through the main screen instead of simply finishing.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.mixpay.R;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.UserInfoUploader;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

public class DefiActivity extends AllBaseActivity {

    private AgentWeb agentWeb;

    private FrameLayout frameLayout;

    private String phone;

    /**
     * Set only in loadWeb when the DEFI extra is present; read by both the bridge back call and
     * the back key.
     */
    private boolean fromDefiAd;

    /**
     * Message code 5 means leave for the main screen. Any other message carries a page action
     * string in obj: lending and charge each open a screen, and other actions do nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==5){
                Intent intent = new Intent(DefiActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            String action = (String) msg.obj;
            if(TextUtils.equals("lending",action)){
                Intent intent = new Intent(DefiActivity.this, LendingActivity.class);
                intent.putExtra("GOlENDING",true);
                startActivity(intent);
            }else if(TextUtils.equals("charge",action)){
                Intent intent = new Intent(DefiActivity.this, ReceiveActivity.class);
                // coinType was stored by goPage before this message was sent, so it holds the
                // value the page passed with this action.
                intent.putExtra("COIN_TYPE",coinType.toUpperCase());
                startActivity(intent);
            }
        }
    };

    private String coinType;

    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At full progress, the page's setPhone and setUdid functions receive the stored phone
            // and the device id.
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

    public class DefiJsInterface{
        @JavascriptInterface
        public void back(){
            if(fromDefiAd){
                handler.sendEmptyMessage(5);
                return;
            }
            finish();
        }

        /**
         * Stores the coin first and then posts the action, so the handler reads the matching coin.
         */
        @JavascriptInterface
        public void goPage(String action,String coinType){
            DefiActivity.this.coinType = coinType;
            Message msg = Message.obtain();
            msg.obj = action;
            handler.sendMessage(msg);
        }
    }

    private void loadWeb(){
        // Only the presence of the DEFI extra matters; it selects which event name is uploaded.
        if(getIntent().hasExtra("DEFI")){
            fromDefiAd = true;
            UserInfoUploader.getInstance().uploadInfo("Defi_from_ad");
        }else{
            UserInfoUploader.getInstance().uploadInfo("Defi_from_main");
        }

        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        phone = prefsHelper.getString("PHONE");

        String url = String.format("https://www.paysvc.example/h5mixapp/%s/defi",LocaleUtils.getLanguage(this));
        LogUtils.logDebug("DDDDDDDDDDDDDDDDD+ " +url);
        AgentWeb.CommonBuilder builder = AgentWeb.with(this)
                .setAgentWebParent(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xFFFE7B32);
        agentWeb = builder.setWebChromeClient(chromeClient)
                .createAgentWeb()
                .ready()
                .go(url);

        // The bridge object is registered under the name android after go(url) has been called.
        agentWeb.getJsInterfaceHolder().addJavaObject("android",new	DefiJsInterface());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defi);
        frameLayout = findViewById(R.id.activity_defi_frame);
        loadWeb();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(agentWeb!=null) agentWeb.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the first chance to consume any key. Only an unconsumed back key reaches
        // the exits below, and both exits report it as handled.
        if(agentWeb!=null&&agentWeb.handleKeyEvent(keyCode,event)){
            return true;
        }
        if(keyCode!=KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode,event);
        }
        if(fromDefiAd){
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        finish();
        return true;
    }
}
