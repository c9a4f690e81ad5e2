/*
 * Shows a VIP support contact. After the views are bound, it reports the visit through
 * UserInfoUploader and fetches the contact list. It then shows the first entry's ID, loads its QR
 * image with Glide, and copies the ID on tap. A loading dialog covers the request and is dismissed
 * on both failure and success.
 */
package com.app.mixpay.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPCustomerActivity extends AllBaseActivity {
    private TextView wechatText;
    private ImageView qrCodeView;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcustomer);
        // Views must be bound first because the request callback in loadContact writes into
        // wechatText and qrCodeView.
        bindViews();
        loadContact();
    }

    /**
     * The dialog is shown before the request and dismissed first in each callback, so it closes
     * even if the JSON parsing that follows throws.
     */
    private void loadContact(){
        UserInfoUploader.getInstance().uploadInfo("Contact vip service");
        loadingDialog=new LoadingDialog(this);
        loadingDialog.show();
        HttpClient.get("https://service.example/wallet/globalcash/customers", new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String resp) throws Exception {
                loadingDialog.dismiss();
                JSONObject json = new JSONObject(resp);
                JSONArray data = json.getJSONArray("data");
                // Only the first element of data is used; an empty array makes getJSONObject
                // throw.
                JSONObject contact = data.getJSONObject(0);
                // The "powercharge" field holds the ID that is shown and copied; "wechaturl" is an
                // image URL that Glide loads into qrCodeView.
                String wxId = contact.getString("powercharge");
                String qrUrl = contact.getString("wechaturl");
                wechatText.setText(wxId);
                // Glide is bound to this activity, so the image load follows the activity's
                // lifecycle.
                Glide.with(VIPCustomerActivity.this)
                        .load(qrUrl)
                        .into(qrCodeView);

            }
        });
    }

    private void bindViews(){
        qrCodeView=findViewById(R.id.activity_vip_qrcode);
        wechatText=findViewById(R.id.activity_vip_wechat);

        findViewById(R.id.activity_vip_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wechatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies exactly the text shown, which stays at the layout's initial text until
                // the request has succeeded.
                ClipData clip = ClipData.newPlainText("", wechatText.getText().toString());
                cm.setPrimaryClip(clip);
                ToastUtils.showShortSafe(R.string.copy_success);
            }
        });
    }

    /**
     * Renders content as a 300x300 QR bitmap with UTF-8 and a one-module margin, black for set
     * modules and white otherwise. Empty content returns early, and encoding errors are only
     * logged.
     */
    private void showQrCode(String content, ImageView codeImageView) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 300, 300, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            codeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
