/*
 * Runs in three stages that finish at different times: onHandleIntent resolves the VALUE URI to a
 * file path and starts Luban, Luban's success callback builds the request body, and the HttpClient
 * callback records the result. onHandleIntent starts Luban with launch(), which does not wait for
 * compression, so the service can return before the upload ends. MyApp.uploadStates is shared by
 * every upload under the same KEY.
 */
package com.app.mixpay.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.utils.ImageUtils;
import com.app.mixpay.utils.HttpClient;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Compresses one picked image, puts it into the JSON body as Base64 under KEY, and posts the body.
 * MyApp.uploadStates[KEY] tracks the state: 1 while running, 0 on success, -1 on failure.
 */
public class UploadIdenfyPicService extends IntentService {

    /**
     * The system uses the no-argument constructor; this one only names the worker thread.
     */
    public UploadIdenfyPicService(String name) {

        super(name);
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
       String body=intent.getStringExtra("BODY");
       String key=intent.getStringExtra("KEY");
        // State 1 is set before any step can fail, so every later failure path can overwrite it
        // with -1.
        MyApp.uploadStates.put(key,1);
       Uri value=Uri.parse(intent.getStringExtra("VALUE"));
        try {
            String valuePath=ImageUtils.getPath(this,value);
            Log.d("cccccccFromFile",valuePath);
           // Only the temp file's parent folder is passed on; Luban writes its output there under
           // its own name.
           File cacheFile=File.createTempFile(key,".jpg",this.getExternalCacheDir());
            Luban.with(this)
                    .load(valuePath)
                    .ignoreBy(100)
                    .setTargetDir(cacheFile.getParent())
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                            Log.d("LubanStart","start");
                        }
                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            try {
                                Log.d("cccccccLubanFile",file.toString());
                                Log.d("cccccccLubanFileSize",(file.length()/1024)+"");
                                String valueB64= ImageUtils.encodeFileToBase64(file.toString());
                                // BODY must be JSON object text; the Base64 image goes in under
                                // the KEY name, replacing any value already there.
                                JSONObject jsonObject=new JSONObject(body);
                                jsonObject.put(key,valueB64);
                                Log.d("ccccccLubanStart","开始上传");
                                // The state stays 1 until the upload callback sets it to 0 or -1.
                                uploadPicture(jsonObject.toString(),key);
                            } catch (Exception e) {
                                MyApp.uploadStates.put(key,-1);
                                Log.d("LubanException",e.getMessage());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            MyApp.uploadStates.put(key,-1);
                            // A compression error ends the upload with state -1.
                            Log.d("LubanonError",(e == null ? "" : e.getMessage()));
                        }
                    }).launch();
        } catch (Exception e) {
            MyApp.uploadStates.put(key,-1);
          e.printStackTrace();
            Log.d("cccccccccccExceptionAl",e.getMessage());
        }


    }
    public UploadIdenfyPicService() {
        // The time suffix gives each instance a different worker-thread name.
        super("mix"+System.currentTimeMillis());
    }

    /**
     * Only a response code of 1 sets state 0; any other code sets -1, and a response without a
     * code throws inside onSuccess.
     */
    private void uploadPicture(String realNameInfoRequestStr, String key) {
        HttpClient.postJsonAsync("https://api.example/mixapp/wallet/globalcash/realNamePicture", realNameInfoRequestStr, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("ccccccccccsendFail","shiabi");
                MyApp.uploadStates.put(key,-1);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                Log.d("ccccccccccSuc",response+"    "+key);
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
