/*
 * Shows the scanned text passed in the "BEAN" extra and lets the user copy it to the clipboard.
 * onCreate binds the views, then initData fills in the text and reports a usage event through
 * UserInfoUploader, and initListener wires up the back and copy buttons.
 */
package com.app.mixpay.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;

public class ScanResultActivity extends AllBaseActivity {
    private ImageView backImage;
    private TextView contentText;
    private TextView copyButton;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_scan_result);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("BEAN");
        contentText.setText(content);
        // This event string is sent every time the screen is created.
        UserInfoUploader.getInstance().uploadInfo("Scan result_Non address");
    }

    private void initListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown, under the clip label "Mix", and a toast then
                // confirms the copy.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Mix", contentText.getText().toString()));
                ToastUtils.showShortSafe(R.string.copy_success);
            }
        });
    }

    private void initView() {
        backImage = findViewById(R.id.activity_scan_result_back_img);
        contentText = findViewById(R.id.activity_scan_result_content);
        copyButton = findViewById(R.id.activity_scan_result_copy);
    }

}
