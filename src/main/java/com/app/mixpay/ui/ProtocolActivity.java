/*
 * Shows one of several protocol texts chosen by the PROTOCOL_TYPE intent extra. loadProtocol picks
 * an asset file and title from the type and the device's primary language, reads the whole asset
 * into the content view, and the back image finishes the screen.
 */
package com.app.mixpay.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ProtocolActivity extends AllBaseActivity {

    private ImageView backImg;
    private TextView titleTv;
    private TextView contentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        bindViews();
        loadProtocol();
        bindClickListener();
    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_protocol_back_img);
        titleTv = findViewById(R.id.activity_protocol_title_tv);
        contentTv = findViewById(R.id.activity_protocol_content_tv);
    }

    private void loadProtocol() {
        //2隐私政策 3借贷协议 4代付协议 其余为用户协议
        int type = getIntent().getIntExtra("PROTOCOL_TYPE", 1);

        //语言
        Locale locale;
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // Upper-casing lets each branch compare with "ZH"; any other language gets the _en file.
        String language = locale.getLanguage().toUpperCase();

        String file;
        if (type == 2) {
            if (TextUtils.equals("ZH", language)) {
                file = "privacy_protocol.txt";
            } else {
                file = "privacy_protocol_en.txt";
            }
            titleTv.setText(R.string.Privacy_Policy);
        } else if (type == 3) {
            if (TextUtils.equals("ZH", language)) {
                file = "lending_protocol.txt";
            } else {
                file = "lending_protocol_en.txt";
            }
            titleTv.setText(R.string.Lending_protocol);
        } else if (type == 4) {
            if (TextUtils.equals("ZH", language)) {
                file = "pay_proxy.txt";
            } else {
                file = "pay_proxy_en.txt";
            }
            titleTv.setText(R.string.Pay_proxy_protocol);
        } else {
            if (TextUtils.equals("ZH", language)) {
                file = "user_protocol.txt";
            } else {
                file = "user_protocol_en.txt";
            }
            titleTv.setText(R.string.user_protocol);
        }

        String info;
        InputStream in = null;
        try {
            in = getResources().getAssets().open(file);
            // available() is taken as the full asset size and one read fills the buffer; the bytes
            // are decoded with the platform default charset.
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            info = new String(buffer);
        } catch (IOException e) {
            // If the asset cannot be opened or read, the content view is left empty.
            info = "";
            e.printStackTrace();
        } finally {
            // in is null when open itself failed, so close is skipped then.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        contentTv.setText(info);
    }

    private void bindClickListener() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
