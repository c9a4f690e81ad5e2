/*
 * Keeps a local folder of advertisement files in step with a server list. It asks for the list
 * with an area code and a language taken from the device locale, deletes stored files whose names
 * are no longer listed, and then downloads at most one file per run. That file is the first listed
 * one not yet stored or, when all are stored, a random listed one. It is fetched to a cache path
 * and then copied into ads/en or ads/zh under the app's files folder, and request failures are
 * ignored.
 */
package com.app.mixpay.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;

import okhttp3.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownAdService extends IntentService {

    /**
     * The system creates an IntentService through this no-argument constructor, and the name
     * labels its worker thread.
     */
    public DownAdService() {
        super("downAd");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // fetchAds only starts the request; all file work happens later in the HttpClient
        // callback.
        fetchAds();
    }

    public DownAdService(String name) {
        super(name);
    }

    private void fetchAds() {
        // The area code is 86 when LocaleUtils reports Chinese and 1 otherwise.
        String adsUrl=String.format("https://api.example/mixappads/frontend/mainpage/ads?areacode=%s&language=%s",
                LocaleUtils.isChinese(this)?"86":"1", LocaleUtils.getLanguage(this));
        HttpClient.get(adsUrl, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                // The response must hold a data array whose entries each have a url, or onSuccess
                // throws before touching any file.
                JSONArray array = new JSONObject(response).getJSONArray("data");

                String basePath= getFilesDir().getAbsolutePath()+"/ads";
                String filePath=basePath;
                if (!LocaleUtils.isChinese(getBaseContext())){
                     filePath+="/en";
                }else {
                    filePath+="/zh";
                }
                // listFiles returns null for a locale folder that does not exist yet, and the
                // download is copied into it, so it is made first.
                new File(filePath).mkdirs();
                File[] files=new File(filePath).listFiles();
                boolean exists=false;
                // A stored file is kept when its path contains the last URL segment, slash
                // included, of any listed entry. Example: a listed ".../img/a.png" gives "/a.png",
                // so ".../ads/en/a.png" stays and ".../ads/en/b.png" is deleted.
                for (int i=0;i<files.length;i++){
                    exists=false;
                    for (int j=0;j<array.length();j++){
                        String temp=array.getJSONObject(j).getString("url");
                        String path=temp.substring(temp.lastIndexOf("/"));
                        if (files[i].getAbsolutePath().contains(path)){
                            exists=true;
                        }
                    }
                    if (!exists){
                        files[i].delete();
                    }
                }
                String url="";
                String entityPath=filePath;
                // Walks the list in order and stops at the first entry whose name matches no
                // stored file, leaving url and entityPath pointing at it. files was listed before
                // the delete pass, but the deleted files matched no entry, so this gives the same
                // result.
                for (int i=0;i<array.length();i++){
                    url=array.getJSONObject(i).getString("url");
                    String name=url.substring(url.lastIndexOf("/"));
                    exists=false;
                    for (int j=0;j<files.length;j++){
                       if (files[j].getAbsolutePath().contains(name)){
                            exists=true;
                        }
                    }
                    if (!exists){
                        entityPath=filePath+name;
                        break;
                    }
                    // already stored locally
                    url="";
                }
                // url is still empty only when every listed file is stored, so a random entry is
                // fetched again and its stored copy overwritten; an empty list downloads nothing.
                if (array.length()!=0&&TextUtils.isEmpty(url)){
                    url = array.getJSONObject(new Random().nextInt(array.length())).getString("url");
                    entityPath= filePath +url.substring(url.lastIndexOf("/"));
                }
                if (!TextUtils.isEmpty(url)){
                    String cachePath=getCacheDir().getAbsolutePath()+url.lastIndexOf("/");
                    downloadAd(url,cachePath,entityPath);
                }

            }
        });
    }

    private void downloadAd(String url, String cachePath,String destPath){
        // The copy into the locale folder starts only after the download succeeds.
        HttpClient.download(url, cachePath, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                copyFile(new File(cachePath),new File(destPath));
            }
        });
    }

    /**
     * Copies in 1 KB chunks; any error is printed and not thrown, so the caller gets no sign of
     * failure.
     */
    public  void copyFile(File oldFile, File newFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out =new FileOutputStream(newFile);
            byte[] buf=new byte[1024];

            int len = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
