/*
 * Resolves the VALUE image URI to a path, compresses it with Luban into the external cache folder,
 * and on success encodes and uploads it from a new thread. Three stages hand work along:
 * onHandleIntent starts Luban, Luban's callback starts the thread that builds the JSON body, and
 * HttpClient's callback sets the final state. onHandleIntent starts Luban with launch(), which
 * does not wait for compression, so the service can return before any of these finish.
 * MyApp.uploadStates is shared with other uploads that use the same KEY.
 */
package com.app.mixpay.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.utils.ImageUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.HttpClient;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Works like UploadIdenfyPicService but posts to the KYC endpoint. MyApp.uploadStates[KEY] becomes 1
 * while running, 0 on success and -1 on failure.
 */
public class UploadKYCService extends IntentService {

    /**
     * The system uses the no-argument constructor; this one only names the worker thread.
     */
    public UploadKYCService(String name) {

        super(name);
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
       String body=intent.getStringExtra("BODY");
        // The whole BODY is logged before the image is added.
        LogUtils.logDebug("cccccccFromParams",body);
       String key=intent.getStringExtra("KEY");
        // State 1 is set first, so any later failure can overwrite it with -1.
        MyApp.uploadStates.put(key,1);
       Uri value=Uri.parse(intent.getStringExtra("VALUE"));
        try {
            String valuePath=ImageUtils.getPath(this,value);
            LogUtils.logDebug("cccccccFromFile",valuePath);
           // Only the temp file's parent folder is used, as the folder Luban writes into.
           File cacheFile=File.createTempFile(key,".jpg",this.getExternalCacheDir());
            Luban.with(this)
                    .load(valuePath)
                    .ignoreBy(100)
                    .setTargetDir(cacheFile.getParent())
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                            LogUtils.logDebug("LubanStart","start");
                        }
                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LogUtils.logDebug("cccccccLubanFile",file.toString());
                                        String valueB64= ImageUtils.encodeFileToBase64(file.toString());
                                        JSONObject jsonObject=new JSONObject(body);
                                        // BODY must be JSON object text; the image goes in under
                                        // the KEY name, replacing any value already there.
                                        jsonObject.put(key,valueB64);
                                        LogUtils.logDebug("ccccccLubanStart","开始上传");
                                        String reqBody=jsonObject.toString();
                                        // The full request, Base64 image included, is logged.
                                        LogUtils.logDebug("ccccccReqBody",reqBody);
                                        uploadKyc(reqBody,key);
                                    } catch (Exception e) {
                                        MyApp.uploadStates.put(key,-1);
                                        LogUtils.logDebug("LubanException",e.getMessage());
                                    }
                                }
                            }).start();

                        }
                        @Override
                        public void onError(Throwable e) {
                            MyApp.uploadStates.put(key,-1);
                            LogUtils.logDebug("LubanonError",(e == null ? "" : e.getMessage()));
                        }
                    }).launch();
        } catch (Exception e) {
            MyApp.uploadStates.put(key,-1);
          e.printStackTrace();
            LogUtils.logDebug("cccccccccccExceptionAl",e.getMessage());
        }


    }
    public UploadKYCService() {
        // The time suffix gives each instance a different worker-thread name.
        super("mix"+System.currentTimeMillis());
    }

    /**
     * A response code of 1 sets state 0 and any other code sets -1; a response without a code
     * throws inside onSuccess.
     */
    private void uploadKyc(String realNameInfoRequestStr, String key) {
        HttpClient.postJsonAsync("https://api.example/mixapp/mixkyc/realNamePicture", realNameInfoRequestStr, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.logDebug("ccccccccccsendFail","shiabi");
                MyApp.uploadStates.put(key,-1);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("ccccccccccSuc",response+"    "+key);
                JSONObject jsonObject=new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    MyApp.uploadStates.put(key,0);
                } else {
                    MyApp.uploadStates.put(key,-1);
                }
            }
        });
    }

}
