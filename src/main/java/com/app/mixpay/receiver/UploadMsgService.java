/*
 * Posts the BODY extra unchanged as JSON to the real-name info endpoint. The request is sent
 * without waiting, and both its failure and its response are ignored, so callers never learn the
 * outcome.
 */
package com.app.mixpay.receiver;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.app.mixpay.utils.HttpClient;

import okhttp3.Request;

import java.io.IOException;

public class UploadMsgService extends IntentService {

    /**
     * The system creates the service through this no-argument constructor.
     */
    public UploadMsgService() {
        super("mix");
    }

    public UploadMsgService(String name) {
        super(name);
    }

    /**
     * Nothing is recorded for either outcome, unlike the picture upload services.
     */
    private void uploadRealNameInfo(String realNameInfoRequestStr) {
        HttpClient.postJsonAsync("https://api.example/mixapp/wallet/globalcash/realNameInfo", realNameInfoRequestStr, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {

            }
        });


    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
      // A missing BODY extra gives null, which is passed straight to postJsonAsync.
      String body=intent.getStringExtra("BODY");
        uploadRealNameInfo(body);
    }


}
