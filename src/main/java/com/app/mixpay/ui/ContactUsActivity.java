/*
 * Shows support contact details loaded from a server and lets the user copy them or open them in a
 * social app. onCreate finds the views, starts the request behind a loading dialog and binds click
 * handlers. The success callback fills the text views from the first element of the data array.
 * Clicks read whatever the text views hold at that moment, so before the reply arrives they act on
 * the layout's initial text. The service, community, official-account and email rows copy their
 * text to the clipboard, while the Weibo and Twitter rows build a view intent that uses an app URI
 * when the app is installed and a web link otherwise.
 */
package com.app.mixpay.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.AppInstallUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @Description 联系我们页面
 */
public class ContactUsActivity extends AllBaseActivity implements View.OnClickListener {
    /**
     * Each text view is paired with the row layout that receives clicks for it.
     */
    private ImageView backImage;
    private TextView serviceText, communityText, wechatText, sinaText, twitterText, emailText;
    private RelativeLayout serviceLayout, communityLayout, wechatLayout, sinaLayout, twitterLayout, emailLayout;

    /**
     * Shown for the contacts request and dismissed in either callback.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The views have to be found before the request starts and before listeners are bound. The
        // callbacks and setListeners use these fields.
        initViews();
        loadContacts();
        setListeners();
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_contact_us_back_img);

        serviceText = findViewById(R.id.activity_contact_us_service);
        serviceLayout = findViewById(R.id.activity_contact_us_service_rl);

        communityText = findViewById(R.id.activity_contact_us_community);
        communityLayout = findViewById(R.id.activity_contact_us_community_rl);

        wechatText = findViewById(R.id.activity_contact_us_wechat_official);
        wechatLayout = findViewById(R.id.activity_contact_us_wechat_official_rl);

        sinaText = findViewById(R.id.activity_contact_us_sina);
        sinaLayout = findViewById(R.id.activity_contact_us_sina_rl);

        twitterText = findViewById(R.id.activity_contact_us_twitter);
        twitterLayout = findViewById(R.id.activity_contact_us_twitter_rl);

        emailText = findViewById(R.id.activity_contact_us_email);
        emailLayout = findViewById(R.id.activity_contact_us_email_rl);

    }

    /**
     * Fetches the contact data behind a loading dialog. Only the first
     * element of the data array is used.
     */
    private void loadContacts() {
        UserInfoUploader.getInstance().uploadInfo("Contact customer service");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        HttpClient.get("https://api.wallet.example/mixapp/wallet/globalcash/customers", new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject json = new JSONObject(response);
                // getJSONArray, getJSONObject and getString throw when a key or element is
                // missing. A missing key leaves that view and the ones filled after it unchanged.
                JSONObject data = json.getJSONArray("data").getJSONObject(0);
                String weixin = data.getString("weixin");
                serviceText.setText(weixin);
                String phone = data.getString("phone");
                // The phone value goes into the official-account row (wechatText), while weixin
                // fills the service row.
                wechatText.setText(phone);
                String email = data.getString("email");
                emailText.setText(email);
                String telegram = data.getString("telegram");
                communityText.setText(telegram);
                String weibo = data.getString("weibo");
                sinaText.setText(weibo);
                String twitter = data.getString("twitter");
                twitterText.setText(twitter);
            }
        });
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_contact_us_back_img:
                finish();
                break;
            case R.id.activity_contact_us_service_rl:
                ClipboardManager clipboardManager1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Every copy row uses the same fixed clip label; only the copied text differs.
                ClipData clipData1 = ClipData.newPlainText("ViewToken", serviceText.getText().toString());
                clipboardManager1.setPrimaryClip(clipData1);
                ToastUtils.showShortFromRes(R.string.copy_success);
                break;
            case R.id.activity_contact_us_community_rl:
                ClipboardManager clipboardManager2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData2 = ClipData.newPlainText("ViewToken", communityText.getText().toString());
                clipboardManager2.setPrimaryClip(clipData2);
                ToastUtils.showShortFromRes(R.string.copy_success);
                break;
            case R.id.activity_contact_us_wechat_official_rl:
                ClipboardManager clipboardManager3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData3 = ClipData.newPlainText("ViewToken", wechatText.getText().toString());
                clipboardManager3.setPrimaryClip(clipData3);
                ToastUtils.showShortFromRes(R.string.copy_success);
                break;
            case R.id.activity_contact_us_sina_rl:
                try {
                    // The Weibo target is the text after the last '/'. A link containing /u/ is
                    // sent as uid, any other link as nick. For example, .../u/12345 gives
                    // uid=12345, and .../someone gives nick=someone.
                    String sinaLink = sinaText.getText().toString();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // When the app is installed, the sinaweibo scheme is used; otherwise a
                    // weibo.cn web page is opened.
                    if (AppInstallUtils.isWeiboInstalled(this)){
                        if (sinaLink.contains("/u/")) {
                            intent.setData(Uri.parse("sinaweibo://userinfo?uid=" + sinaLink.substring(sinaLink.lastIndexOf("/") + 1)));
                        } else {
                            intent.setData(Uri.parse("sinaweibo://userinfo?nick=" + sinaLink.substring(sinaLink.lastIndexOf("/") + 1)));
                        }
                    } else {
                        if (sinaLink.contains("/u/")) {
                            intent.setData(Uri.parse("http://weibo.cn/qr/userinfo?uid=" + sinaLink.substring(sinaLink.lastIndexOf("/") + 1)));
                        } else {
                            intent.setData(Uri.parse("http://weibo.cn/qr/userinfo?nick=" + sinaLink.substring(sinaLink.lastIndexOf("/") + 1)));
                        }
                    }
                    // The catch drops any failure, such as no activity that can handle the URI, so
                    // the tap then does nothing.
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            case R.id.activity_contact_us_twitter_rl:
                try {
                    String twitterLink = twitterText.getText().toString();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    if (AppInstallUtils.isTwitterInstalled(this)){
                        // With a '/', the screen name is the text after the last one; for example,
                        // a profile link ending in /name gives name. Without a '/', the whole text
                        // is used. When the app is not installed, the text itself is parsed as the
                        // URI, so it must already be a full link.
                        if (twitterLink.contains("/")) {
                            intent.setData(Uri.parse("twitter://user?screen_name=" + twitterLink.substring(twitterLink.lastIndexOf("/") + 1)));//用户昵称
                        } else {
                            intent.setData(Uri.parse("twitter://user?screen_name=" + twitterLink));//用户昵称
                        }
                    } else {
                        intent.setData(Uri.parse(twitterLink));
                    }
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            case R.id.activity_contact_us_email_rl:
                // Email is copied to the clipboard, the same way as the other copy rows, rather
                // than opened in a mail app.
                ClipboardManager clipboardManager4 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData4 = ClipData.newPlainText("ViewToken", emailText.getText().toString());
                clipboardManager4.setPrimaryClip(clipData4);
                ToastUtils.showShortFromRes(R.string.copy_success);
                break;
        }
    }

}
