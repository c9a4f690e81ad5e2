/*
 * Hosts a web page in an AgentWeb view and lets that page drive a native share panel through the
 * "android" JavaScript bridge. The page URL comes either from the "BEAN" intent extra or from an
 * HTTP request, and loadShareUrl appends the stored phone and a lang parameter before loading it.
 * The page calls JsBridge methods on a WebView background thread. Those methods set the share
 * fields (shareMode, shareUrl, poster geometry) and post numbered messages to handler, which
 * updates views on the main thread. A platform click either shares the link at once or, in poster
 * mode, composes the poster on a worker thread and then saves it or shares it through message 6.
 */
package com.app.mixpay.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;
import com.download.library.DownloadImpl;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import okhttp3.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * 邀请链接共享
 */
public class InviteAndShareActivity extends AllBaseActivity implements View.OnClickListener {

    /**
     * Created in loadShareUrl, so it stays null until a URL is known; callers either check for
     * null or wrap their calls in try/catch.
     */
    private AgentWeb agentWeb;
    private RelativeLayout headLayout;
    private RelativeLayout shareLayout;
    private FrameLayout webContainer;
    private TextView cancelText;
    private TextView titleText;
    private LinearLayout wechatLayout;
    private LinearLayout circleLayout;
    private LinearLayout qqLayout;
    private LinearLayout downloadLayout;
    private ImageView downloadImage;
    private TextView downloadText;
    private ImageView backImage;
    // 电话号码
    private String phone;
    /**
     * Shown while the invite link is fetched and while a poster is composed; dismissed by the HTTP
     * callbacks and by handler messages 4, 5 and 6.
     */
    private LoadingDialog loadingDialog;
    // 分享文字详细描述
    private String shareDescription;
    // 分享图片链接
    private String posterUrl;
    // 分享图片bitmap
    private Bitmap posterBitmap;
    // 分享二维码偏移的位置
    private int posterOffsetY;
    /**
     * Left edge, in the poster image's own pixels, where the QR code is drawn; parsed from the
     * page's string in sharePoster.
     */
    private int posterOffsetX;
    // 二维码大小
    private int posterSize;
    // 分享图标
    private Bitmap shareIcon;
    // 邀请分享链接
    private String shareUrl;
    // 分享到的平台：0保存到本地，1微信，2朋友圈，3QQ
    private int sharePlatform;
    // 分享模式 1分享链接，2海报分享
    private int shareMode;
    /**
     * URL actually loaded into the web view: the requested link plus the phone and lang
     * parameters.
     */
    private String finalUrl;

    // AgentWeb提供的WebChromeClient提供了onReceivedTitle回调，可以知晓当前页面的Title
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 设置当前标题
            titleText.setText(title);
        }
    };

    /**
     * Every outcome hides the share panel; only a successful share to WEIXIN_CIRCLE also shows a
     * success toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // 是否分享到微信朋友圈
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {

                ToastUtils.showShortSafe(R.string.success);

            }
            shareLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.logDebug("kkkkkkkkkk", t.getMessage());
            ToastUtils.showShort(t == null ? "" : t.getMessage());
            shareLayout.setVisibility(View.GONE);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareLayout.setVisibility(View.GONE);
        }

    };

    /**
     * Created with the no-argument constructor, so it delivers on the activity's main thread; the
     * bridge and poster threads post here instead of touching views. Codes: 2 link panel, 3 poster
     * panel, 4 saved, 5 compose or save failed, 6 poster ready to share, 7 page navigation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 海报分享
            if (msg.what == 3) {
                shareLayout.setVisibility(View.VISIBLE);
                // In poster mode the fourth button saves the poster to the gallery.
                downloadImage.setImageResource(R.mipmap.save);
                downloadText.setText(getString(R.string.Save_pic));
            } else if (msg.what == 2) {
                if (null != agentWeb) {
                    // Asks the page to pass its description and share-logo meta contents back
                    // through getContent and getShareIcon, which fill shareDescription and
                    // shareIcon for the link share.
                    agentWeb.getUrlLoader().loadUrl("javascript:window.android.getContent(window.document.getElementsByTagName('meta')['description'].content)");
                    agentWeb.getUrlLoader().loadUrl("javascript:window.android.getShareIcon(window.document.getElementsByTagName('meta')['wxshare_logo'].content)");
                }
                shareLayout.setVisibility(View.VISIBLE);
                // In link mode the same fourth button copies the link instead.
                downloadImage.setImageResource(R.mipmap.copy_link);
                downloadText.setText(getString(R.string.Copy_link));
            } else if (msg.what == 4) {
                ToastUtils.showShortSafe(R.string.save_success);
                if (null != agentWeb) {
                    agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                }
                shareLayout.setVisibility(View.GONE);
                // After a successful save the page dialog is closed and the panel hidden, as a
                // finished share would be.
                loadingDialog.dismiss();
            } else if (msg.what == 5) {
                ToastUtils.showShortSafe(R.string.save_failure);
                loadingDialog.dismiss();
            } else if (msg.what == 6) {
                loadingDialog.dismiss();
                agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                // sharePlatform was set by onClick before the poster was composed; 0 never arrives
                // here because makePoster saves directly in that case.
                if (sharePlatform == 1) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                } else if (sharePlatform == 2) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (sharePlatform == 3) {
                    shareToPlatform(SHARE_MEDIA.QQ);
                }
            } else if (msg.what == 7) {
                // obj is the type string from goPage: "defi" opens MainActivity with a "finance"
                // extra, any other value opens DefiActivity, and this activity finishes either
                // way.
                if (TextUtils.equals("defi", msg.obj.toString())) {
                    Intent intent = new Intent(InviteAndShareActivity.this, MainActivity.class);
                    intent.putExtra("finance", "");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(InviteAndShareActivity.this, DefiActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    /**
     * 保存bitmap到图库
     */
    private void saveBitmapToGallery() {
        // Runs on the poster worker thread; writes posterBitmap as a JPEG at quality 100 into
        // Pictures/MIX under external storage and reports through handler (4 or 5) rather than
        // touching views.
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "/Pictures/MIX/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file;

            // Names come from System.currentTimeMillis(), so each save gets a new file;
            // createNewFile runs only when that name is not yet taken.
            file = new File(dir.getPath() + File.separator + System.currentTimeMillis() + ".jpeg");

            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream outputStream = new FileOutputStream(file);
            posterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // MediaStore refuses a _data path from Android 10 on; the scanner adds the saved file to the gallery.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            handler.sendEmptyMessage(4);
            // Dropping the bitmap forces the next click to compose the poster again.
            posterBitmap = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 合成海报，随后分享或保存到本地
     */

    private void makePoster() {
        // Must run off the main thread: Glide's submit().get() blocks until the poster image has
        // loaded. It encodes shareUrl as a square QR code of posterSize pixels and paints it onto
        // the poster at the page-supplied offset.
        Bitmap bitmap;
        try {
            bitmap = com.bumptech.glide.Glide.with(this).asBitmap().load(posterUrl).submit().get();
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // 指定字符编码为“utf-8”
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 指定二维码四周白色区域大小
            hints.put(EncodeHintType.MARGIN, 2);
            // Width and height are both posterSize, so the matrix is read below as a posterSize by
            // posterSize square.
            BitMatrix matrix = writer.encode(shareUrl, BarcodeFormat.QR_CODE, posterSize, posterSize, hints);
            // Pixels are row-major: the module at (x, y) goes to index y * posterSize + x, so with
            // posterSize 200 the module at (5, 3) lands at 605.
            int[] pixels = new int[posterSize * posterSize];
            for (int y = 0; y < posterSize; y++) {
                for (int x = 0; x < posterSize; x++) {
                    if (matrix.get(x, y)) {
                        //黑块
                        pixels[y * posterSize + x] = 0x00000000;
                    } else {
                        //白色
                        pixels[y * posterSize + x] = 0xffffffff;
                    }
                }
            }
            // Stride equals posterSize because each row holds exactly posterSize pixels.
            Bitmap qrBitmap = Bitmap.createBitmap(pixels, 0, posterSize, posterSize, posterSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // The offsets are in the loaded image's pixels, so the page must give coordinates that
            // match that image's size.
            canvas.drawBitmap(qrBitmap, posterOffsetX, posterOffsetY, null);
            canvas.save();
            posterBitmap = bitmap;
            // Platform 0 saves on this same thread; any other platform hands off to message 6 so
            // the share starts on the main thread.
            if (sharePlatform != 0) {
                handler.sendEmptyMessage(6);
            } else {
                saveBitmapToGallery();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        } catch (WriterException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Shows the dialog on the calling main thread, then composes on a new thread; the dialog is
     * dismissed later by message 4, 5 or 6.
     */
    private void makePosterInBackground() {
        loadingDialog.setMessage(getString(R.string.downloading));
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                makePoster();
            }
        }).start();
    }

    /**
     * 请求邀请链接并加载
     */
    private void loadInviteLink() {
        // Expects a JSON body whose "data" field holds the share link; on failure only the dialog
        // is dismissed, so no page is loaded.
        HttpClient.get("https://service.example/mixappads/frontend/activity/link", new HttpClient.Callback() {

            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                // This local shareUrl shadows the field; the field is set only by the JsBridge
                // methods.
                String shareUrl = jsonObject.getString("data");
                LogUtils.logDebug("JSReturnResultUrl", shareUrl);
                loadShareUrl(shareUrl);
            }
        });
    }

    /**
     * Builds settings whose downloader sends page downloads through DownloadImpl instead of the
     * default download path.
     */
    private IAgentWebSettings createAgentWebSettings() {
        return new AbsAgentWebSettings() {

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                // Kept so setDownloader can reach the AgentWeb permission interceptor.
                this.mAgentWeb = agentWeb;
            }

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                return super.setDownloader(webView,
                        new DefaultDownloadImpl(
                                (Activity) webView.getContext(),
                                webView,
                                mAgentWeb.getPermissionInterceptor()
                        ) {
                            @Override
                            protected com.download.library.ResourceRequest createResourceRequest(String url) {
                                // Each download request is built with progress reporting, an
                                // on-screen indicator and five retries.
                                return DownloadImpl.getInstance().with(InviteAndShareActivity.this.getApplicationContext())
                                        .url(url)
                                        .quickProgress()
                                        .addHeader("", "")
                                        .setEnableIndicator(true)
                                        .autoOpenIgnoreMD5()
                                        .setRetry(5)
                                        .setBlockMaxTime(100000L);
                            }

                            @Override
                            protected void taskEnqueue(com.download.library.ResourceRequest requestor) {
                                requestor.enqueue(new com.download.library.DownloadListenerAdapter() {
                                    @DownloadingListener.MainThread
                                    @Override
                                    public void onProgress(String url, long sofar, long total, long speed) {
                                        super.onProgress(url, sofar, total, speed);
                                    }

                                    @Override
                                    public boolean onResult(Throwable e, Uri path, String url, Extra agentWebDownloader) {
                                        // The listener only logs the result path and start event
                                        // and otherwise defers to the adapter's behaviour.
                                        LogUtils.logDebug("DownloadImgUrl", path.toString());
                                        return super.onResult(e, path, url, agentWebDownloader);
                                    }

                                    @Override
                                    public void onStart(String downloader, String url, String userAgent, String mimetype, long contentLength, Extra agentWebDownloader) {
                                        LogUtils.logDebug("DownloadImgUrl", downloader);
                                        super.onStart(downloader, url, userAgent, mimetype, contentLength, agentWebDownloader);
                                    }
                                });
                            }
                        }
                );
            }
        };
    }

    /**
     * 初始化
     */
    private void initData() {
        // phone is read before any URL is loaded because loadShareUrl appends it. With a "BEAN"
        // extra the page loads at once; without it the dialog is shown and loadShareUrl runs later
        // from the HTTP callback.
        loadingDialog = new LoadingDialog(this);
        phone = PrefsHelper.getInstance().getString("PHONE");

        Intent intent = getIntent();
        if (intent.hasExtra("BEAN")) {
            String url = intent.getStringExtra("BEAN");
            loadShareUrl(url);
        } else {
            loadingDialog.show();
            loadInviteLink();
        }
    }


    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Must run after bindViews, since every target view comes from findViewById there.
        qqLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    /**
     * 绑定需要的view
     */
    private void bindViews() {
        headLayout = findViewById(R.id.activity_invite_and_share_head_rl);
        shareLayout = findViewById(R.id.activity_invite_and_share_share_rl);
        webContainer = findViewById(R.id.activity_invite_and_share_web);
        cancelText = findViewById(R.id.activity_invite_and_share_cancel);
        wechatLayout = findViewById(R.id.activity_invite_and_share_wechat_ll);
        circleLayout = findViewById(R.id.activity_invite_and_share_circle_ll);
        qqLayout = findViewById(R.id.activity_invite_and_share_qq_ll);
        downloadLayout = findViewById(R.id.activity_invite_and_share_download_ll);
        downloadImage = findViewById(R.id.activity_invite_and_share_download_img);
        downloadText = findViewById(R.id.activity_invite_and_share_download_tv);
        backImage = findViewById(R.id.activity_invite_and_share_back_img);
        titleText = findViewById(R.id.activity_invite_and_share_title_tv);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the share SDK can complete callbacks that come back
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // In shareMode 1 the three platform buttons share the link right away; in any other mode
        // they record sharePlatform as 1, 2 or 3 and compose the poster. The fourth button saves
        // the poster only in mode 2 and otherwise copies shareUrl.
        switch (view.getId()) {
            case R.id.activity_invite_and_share_cancel:
                // Cancelling drops any composed poster so the next share starts fresh.
                posterBitmap = null;
                shareLayout.setVisibility(View.GONE);
                try {
                    // Wrapped in try/catch because agentWeb may still be null if no page has been
                    // loaded; the exception is ignored.
                    agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                } catch (Exception e) {
                }
                break;
            case R.id.activity_invite_and_share_wechat_ll:
                if (shareMode == 1) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                    try {
                        agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                    } catch (Exception e) {
                    }
                } else {
                    sharePlatform = 1;
                    makePosterInBackground();
                }
                break;
            case R.id.activity_invite_and_share_circle_ll:
                if (shareMode == 1) {
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    try {
                        agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                    } catch (Exception e) {
                    }
                } else {
                    sharePlatform = 2;
                    makePosterInBackground();
                }
                break;
            case R.id.activity_invite_and_share_qq_ll:
                if (shareMode == 1) {
                    shareToPlatform(SHARE_MEDIA.QQ);
                    try {
                        agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                    } catch (Exception e) {
                    }
                } else {
                    sharePlatform = 3;
                    makePosterInBackground();
                }
                break;
            case R.id.activity_invite_and_share_download_ll:
                if (shareMode == 2) {
                    sharePlatform = 0;
                    makePosterInBackground();
                } else {
                    ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("mix", shareUrl);
                    manager.setPrimaryClip(clipData);
                    ToastUtils.showShortSafe(R.string.copy_success);
                    shareLayout.setVisibility(View.GONE);
                    try {
                        agentWeb.getJsAccessEntrace().quickCallJs("closeDialog");
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.activity_invite_and_share_back_img:
                shareLayout.setVisibility(View.GONE);
                // Both branches finish the activity whatever agentWeb.back() returns; the panel is
                // hidden first.
                if (null != agentWeb && !agentWeb.back()) {
                    finish();
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_and_share);

        // Order matters: views must be bound before initData, because loadShareUrl needs
        // webContainer, and before the click listeners are attached.
        bindViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        if (null != agentWeb) {
            // Releases the web view's lifecycle before the activity itself is torn down.
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Registered as "android" in loadShareUrl, so the page calls window.android.*; these methods
     * run on a WebView background thread and reach views only through handler.
     */
    public class JsBridge {

        @JavascriptInterface
        public void sharePoster(String url, String share_poster, String posterX, String posterY, String posterSize) {
            LogUtils.logDebug("sharePoster", url + "\n" + share_poster + "\n" + posterY + "\n" + posterSize);
            shareMode = 2;
            shareUrl = url;
            posterUrl = share_poster;
            // BigDecimal accepts decimal strings, so "120.6" becomes 120 after intValue drops the
            // fraction; a non-numeric string throws NumberFormatException.
            posterOffsetY = (new BigDecimal(posterY)).intValue();
            posterOffsetX = (new BigDecimal(posterX)).intValue();
            // Qualified with the outer instance because the posterSize parameter shadows the
            // field.
            InviteAndShareActivity.this.posterSize = (new BigDecimal(posterSize)).intValue();
            handler.sendEmptyMessage(3);
        }

        @JavascriptInterface
        public void shareClick(String title, String url) {
            // The share title is taken later from titleText, which chromeClient fills from the
            // page title.
            shareUrl = url;
            shareMode = 1;
            handler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void back() {
            InviteAndShareActivity.this.finish();
        }

        @JavascriptInterface
        public void goPage(String type, String index) {
            Message message = Message.obtain();
            // Only type is forwarded; handler message 7 picks the next screen from it.
            message.obj = type;
            message.what = 7;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void getContent(String content) {
            shareDescription = content;
        }

        @JavascriptInterface
        public void getShareIcon(String icon) {
            try {
                // Blocks this bridge thread until Glide loads the icon; on failure shareIcon keeps
                // its old value, and shareToPlatform falls back to the bundled logo when it is
                // null.
                shareIcon = com.bumptech.glide.Glide.with(InviteAndShareActivity.this).asBitmap().load(icon).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key hides the panel first; AgentWeb then gets the first chance to consume the event
        // before the default handling.
        shareLayout.setVisibility(View.GONE);
        if (null != agentWeb && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadShareUrl(String shareUrl) {
        // Assuming phone "123" and language "en": "base/" becomes "base/123?lang=en",
        // "page?phone=" becomes "page?phone=123&lang=en", and "page" becomes "page?lang=en".
        if (shareUrl.endsWith("/") || shareUrl.endsWith("phone=")) {
            finalUrl = shareUrl + phone;
        } else {
            finalUrl = shareUrl;
        }
        if (finalUrl.contains("?")) {
            finalUrl = finalUrl + "&lang=" + LocaleUtils.getLanguage(InviteAndShareActivity.this);

        } else {
            finalUrl = finalUrl + "?lang=" + LocaleUtils.getLanguage(InviteAndShareActivity.this);
        }
        LogUtils.logDebug("JSReturnFinalUrl", finalUrl);
        // Each call builds a new AgentWeb inside webContainer and replaces the field; the bridge
        // is attached after the load starts.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xFFFE7B32)
                .setWebChromeClient(chromeClient)
                .createAgentWeb()
                .ready()
                .go(finalUrl);
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
    }

    /**
     * 分享到指定平台
     *
     * @param platform
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        // Mode 1 shares a web card built from shareUrl, the page title, shareDescription (a string
        // resource when it is empty or exactly ">") and shareIcon (the bundled logo when null).
        // Any other mode shares posterBitmap as an image. Each branch clears the bitmap it used,
        // so the next share loads or composes a new one.
        if (shareMode == 1) {
            if (TextUtils.isEmpty(shareDescription) || TextUtils.equals(">", shareDescription)) {
                shareDescription = getString(R.string.Share_description);
            }
            if (shareIcon == null) {
                shareIcon = BitmapFactory.decodeResource(InviteAndShareActivity.this.getResources(), R.mipmap.share_logo);
            }
            com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
            UMImage thumb = new UMImage(this, shareIcon);
            web.setTitle(titleText.getText().toString());
            web.setThumb(thumb);
            web.setDescription(shareDescription);
            new ShareAction(InviteAndShareActivity.this)
                    .setPlatform(platform)
                    .withMedia(web)
                    .withText("")
                    .setCallback(shareListener)//回调监听器
                    .share();
            shareIcon = null;
        } else {
            UMImage thumb = new UMImage(this, posterBitmap);
            thumb.setThumb(new UMImage(this, R.mipmap.share_logo));
            new ShareAction(InviteAndShareActivity.this)
                    .setPlatform(platform)
                    .withText("")
                    .withMedia(thumb)
                    .setCallback(shareListener)//回调监听器
                    .share();
            posterBitmap = null;
        }
    }
}
