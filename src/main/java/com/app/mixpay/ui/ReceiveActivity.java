/*
 * Shows a receive screen for one coin: it fetches that coin's deposit address over HTTP and shows
 * it as text and as a QR code, and lets the user copy it, switch coin, or share a rendered card.
 * onCreate finds the views, then initData picks the coin from the launching intent or the
 * MAIN_WALLET preference and starts loadAddress; the response stores the address and
 * refreshCoinViews redraws from it. The fields coinType and address are the shared state that
 * every redraw reads. Choosing another coin in the popup comes back through onResult, which clears
 * the old address before reloading. The share card is inflated from a ViewStub on first use,
 * filled from the same state, then captured to a bitmap that is either saved as a JPEG or passed
 * to the share SDK, whose results reach it through onActivityResult.
 */
package com.app.mixpay.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.adapter.WalletSelectAdapter;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.dialog.RecyclerChoosePopup;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.view.LoadingDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;

import okhttp3.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object> {
    private ImageView backImage;
    private ImageView iconImage;
    private ImageView qrImage;
    private TextView copyText;
    private TextView balanceText;
    private RelativeLayout walletLayout;
    private TextView walletDivider;
    private TextView addressHintText;
    private TextView addressText;
    private ImageView coinIconImage;
    private TextView coinNameText;
    /**
     * Rebuilt on every tap of the wallet row; onResult dismisses it once a coin is chosen.
     */
    private RecyclerChoosePopup coinSelectDialog;
    private List<PropertyBean> coinProperties;
    private ImageView shareImage;
    /**
     * Null until the first showShareView call inflates the stub; the share, save and cancel
     * handlers assume it is already set.
     */
    private View shareView;
    private TextView sharePhoneText;
    private ImageView shareIconImage;
    private TextView shareCoinText;
    private ImageView shareQrImage;
    private TextView shareHintText;
    private TextView shareAddressText;
    /**
     * Current coin code, such as "BTC" or "USDT3"; it selects the hint text, the icon and name,
     * and the coin parameter of the address request.
     */
    private String coinType;
    /**
     * Last address returned by the server, or empty after a coin switch; the QR code and address
     * text are drawn only when it is non-empty.
     */
    private String address;
    private LoadingDialog loadingDialog;

    /**
     * Maps the coin code to its hint string; a code not matched here leaves whatever hint text was
     * already shown.
     */
    private void updateAddressHint() {
        if (TextUtils.equals("BTC", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_btc_hint));
        } else if (TextUtils.equals("ETH", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_eth_hint));
        } else if (TextUtils.equals("USDT", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_omni_hint));
        } else if (TextUtils.equals("USDT2", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_erc20_hint));
        } else if (TextUtils.equals("USDC", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_usdc_hint));
        } else if (TextUtils.equals("FIC", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_fic_hint));
        } else if (TextUtils.equals("USDT3", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_trc20_hint));
        } else if (TextUtils.equals("XCH", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_xch_hint));
        } else if (TextUtils.equals("TRX", coinType)) {
            addressHintText.setText(getString(R.string.Receive_address_trx_hint));
        }
    }

    private void initStatusBar() {
        final Window window = getWindow();
        // On Lollipop and later the status bar is made fully transparent (colour 0) and the layout
        // flags let content draw beneath it; older versions can only use the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int newUi = window.getDecorView().getSystemUiVisibility();
            newUi |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            newUi |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(newUi);
            window.setStatusBarColor(0x00000000);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Redraws the icons and coin name from coinType; the QR and address views are touched only
     * when an address exists, so after a failed load on a new coin they stay blank as onResult
     * left them.
     */
    private void refreshCoinViews() {
        CoinUtils.loadCoinIcon(coinType, "", iconImage);
        CoinUtils.loadCoinIcon(coinType, "", coinIconImage);
        String coinName = CoinUtils.getFillName(coinType);
        balanceText.setText(coinName);
        if (!TextUtils.isEmpty(address)) {
            drawQrCode(address, qrImage);
            addressText.setText(address);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showShareView() {
        // A ViewStub can be inflated only once, so the inflated view and its children are cached
        // on the first call and later calls just make it visible again.
        if (shareView == null) {
            shareView = ((ViewStub) findViewById(R.id.activity_receive_share_layout)).inflate();
            sharePhoneText = shareView.findViewById(R.id.activity_receive_share_phone);
            shareIconImage = shareView.findViewById(R.id.activity_receive_share_icon);
            shareCoinText = shareView.findViewById(R.id.activity_receive_share_coin);
            shareQrImage = shareView.findViewById(R.id.activity_receive_share_qr);
            shareHintText = shareView.findViewById(R.id.activity_receive_share_hint);
            shareAddressText = shareView.findViewById(R.id.activity_receive_share_address);

            // This second QR encodes a fixed link and never depends on the coin, so it is drawn
            // only once, at inflation.
            drawQrCode("https://wallet-home.example", findViewById(R.id.activity_receive_share_bt_qr));

            // These buttons are looked up on the activity, not on shareView, and they receive
            // listeners only here, so they respond only after the card has been shown once.
            TextView cancelLayout = findViewById(R.id.activity_invite_and_share_cancel);
            LinearLayout wechatLayout = findViewById(R.id.activity_invite_and_share_wechat_ll);
            LinearLayout circleLayout = findViewById(R.id.activity_invite_and_share_circle_ll);
            LinearLayout qqLayout = findViewById(R.id.activity_invite_and_share_qq_ll);
            LinearLayout downloadLayout = findViewById(R.id.activity_invite_and_share_download_ll);
            cancelLayout.setOnClickListener(this);
            wechatLayout.setOnClickListener(this);
            circleLayout.setOnClickListener(this);
            qqLayout.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }

        // Everything below runs on every call, so the card always reflects the current coin and
        // address, even when coinType changed since the last time it was shown.
        final String phone = PrefsHelper.getInstance().getString("PHONE");
        sharePhoneText.setText(" " + CoinUtils.maskSensitive(phone) + "  " + getString(R.string.Receive));

        CoinUtils.loadCoinIcon(coinType, "", shareIconImage);
        shareCoinText.setText(CoinUtils.getFillName(coinType));

        drawQrCode(address, shareQrImage);

        shareHintText.setText(getString(R.string.Scan_and_transfer, CoinUtils.maskSensitive(phone)));
        shareAddressText.setText(address);
    }

    /**
     * The loading dialog is shown here and dismissed in either network callback.
     */
    private void loadAddress() {
        loadingDialog.show();
        requestAddress();
    }

    // Requests the deposit address for the current coin
    private void requestAddress() {
        final String phone = PrefsHelper.getInstance().getString("PHONE");
        // coinType is lowercased here, so it must be non-null by this point. The phone stored
        // under PHONE is URL-encoded.
        final String url = String.format("https://deposit-api.example/app/offchain/deposit?btype=1&phone=%s&coin=%s", Uri.encode(phone), coinType.toLowerCase());
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // On failure the icon and name are still redrawn; address keeps its previous
                // value, so a reload of the same coin keeps the old QR code.
                refreshCoinViews();
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // Dismissed before parsing, so a JSON error thrown out of this method cannot leave
                // the dialog showing.
                loadingDialog.dismiss();

                JSONObject json = new JSONObject(response);
                // A code of 1 means success with the address under data.address; any other code
                // shows the server message, using msgCn when the device locale is Chinese and msg
                // otherwise.
                if (json.getInt("code") == 1) {
                    address = json.getJSONObject("data").getString("address");
                    refreshCoinViews();

                } else {
                    final String msg;
                    if (LocaleUtils.isChinese(ReceiveActivity.this)) {
                        msg = json.getString("msgCn");
                    } else {
                        msg = json.getString("msg");
                    }
                    ToastUtils.showShort(msg);
                }
            }
        });
    }

    /**
     * Renders the share card's current on-screen layout into a bitmap, so it must run after the
     * card has been laid out; createBitmap throws when the width or height is 0. RGB_565 drops
     * alpha, so the result has no transparency.
     */
    private Bitmap captureShareCard() {
        RelativeLayout relativeLayout = shareView.findViewById(R.id.activity_receive_share_rl);
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        relativeLayout.draw(c);
        return bitmap;
    }

    private void initData() {
        initStatusBar();
        // With no network only a toast is shown; the address request below is still sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showShortSafe(R.string.No_network);
        }
        UserInfoUploader.getInstance().uploadInfo("Collection");
        loadingDialog = new LoadingDialog(this);
        coinProperties = CoinUtils.getAllCoins();
        Intent intent = getIntent();
        // An explicit COIN_TYPE extra wins; otherwise the stored main wallet is used, falling back
        // to "BTC" when none is stored.
        if (intent.hasExtra("COIN_TYPE")) {
            coinType = intent.getStringExtra("COIN_TYPE");
        } else {
            coinType = PrefsHelper.getInstance().getString("MAIN_WALLET", "BTC");
        }
        String coinName = CoinUtils.getFillName(coinType);
        balanceText.setText(coinName);

        // With VERIFY_PIN_CODE set, the wallet selector row is shown and the coin title is hidden;
        // without it the coin is fixed and the title reads the coin name followed by the "Receive"
        // string.
        if (intent.getBooleanExtra("VERIFY_PIN_CODE", false)) {
            walletLayout.setVisibility(View.VISIBLE);
            walletDivider.setVisibility(View.VISIBLE);
            coinNameText.setText("");
            coinNameText.setVisibility(View.GONE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            coinNameText.setText(coinName + getString(R.string.Receive));
        }

        updateAddressHint();
        loadAddress();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        copyText.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
    }

    private void findViews() {
        backImage = findViewById(R.id.activity_receive_back_img);
        iconImage = findViewById(R.id.activity_receive_icon_img);
        qrImage = findViewById(R.id.activity_receive_qr_img);
        addressText = findViewById(R.id.activity_receive_address_tv);
        copyText = findViewById(R.id.activity_receive_copy_tv);
        balanceText = findViewById(R.id.activity_receive_balance_tv);
        walletLayout = findViewById(R.id.activity_receive_wallet_rl);
        walletDivider = findViewById(R.id.activity_receive_wallet_divide);
        addressHintText = findViewById(R.id.activity_receive_address_hint);
        coinIconImage = findViewById(R.id.activity_receive_coin_icon);
        coinNameText = findViewById(R.id.activity_receive_coin_name);
        shareImage = findViewById(R.id.activity_receive_share_img);
    }

    private void saveShareImage() {
        try {
            // The folder is created on first save; each file is named by the current milliseconds,
            // for example 12345.jpeg, so successive saves do not overwrite each other.
            String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "/Pictures/MIX/";
            File path = new File(savePath);
            if (!path.exists()) {
                path.mkdirs();
            }

            long timeMillis = System.currentTimeMillis();
            String fileName = timeMillis + ".jpeg";
            File file = new File(savePath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            Bitmap bitmap = captureShareCard();
            // Quality 100 is the highest JPEG quality; the bitmap is captured only after the file
            // is opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // The file is handed to the media scanner so it appears in the gallery (a MediaStore
            // row naming its path is refused to apps targeting Android 10 and later).
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            ToastUtils.showShortSafe(R.string.save_success);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showShortSafe(R.string.save_failure);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortSafe(R.string.save_failure);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortSafe(R.string.save_failure);
        }
        // Runs whether the save succeeded or failed, so the share card is always closed after a
        // save attempt.
        shareView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives results from the screens it launches through this call; without
        // it share callbacks may not arrive.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The first five cases are share-card buttons, which have listeners only after
        // showShareView has inflated the card.
        switch (view.getId()) {
            case R.id.activity_invite_and_share_cancel:
                shareView.setVisibility(View.GONE);
                break;
            case R.id.activity_invite_and_share_circle_ll:
                shareToPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.activity_invite_and_share_download_ll:
                saveShareImage();
                break;
            case R.id.activity_invite_and_share_qq_ll:
                shareToPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ);
                break;
            case R.id.activity_invite_and_share_wechat_ll:
                shareToPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
                break;
            case R.id.activity_receive_back_img:
                finish();
                break;
            case R.id.activity_receive_copy_tv:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is read from the address view, so after a coin switch and before
                // a new address arrives this copies an empty string.
                cmb.setPrimaryClip(ClipData.newPlainText("ViewToken", addressText.getText().toString()));
                ToastUtils.showShortSafe(R.string.copy_success);
                break;
            case R.id.activity_receive_share_img:
                showShareView();
                break;
            case R.id.activity_receive_wallet_rl:
                // The adapter gets this activity as its ResultCallback, so the chosen PropertyBean
                // comes back through onResult.
                WalletSelectAdapter adapter = new WalletSelectAdapter(coinProperties, this, coinType);
                coinSelectDialog = new RecyclerChoosePopup(this);
                coinSelectDialog.setAdapter(adapter);
                coinSelectDialog.setTitle(getString(R.string.Choose_receive_coin));
                coinSelectDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        // Views must be found before initData, because initData writes to them and starts the
        // load.
        findViews();
        initData();
        bindListeners();
    }

    @Override
    public void onResult(Object data) {
        // Only PropertyBean results are handled; any other object is ignored and the popup stays
        // open.
        if (data instanceof PropertyBean) {
            coinSelectDialog.dismiss();
            PropertyBean coin = (PropertyBean) data;
            coinType = coin.getNickName();
            // The old QR code, address text and address are cleared before the reload, so the
            // previous coin's address is never shown under the new coin while loading or after a
            // failed request.
            qrImage.setImageBitmap(null);
            addressText.setText("");
            address = "";

            CoinUtils.loadCoinIcon(coinType, "", iconImage);
            CoinUtils.loadCoinIcon(coinType, "", coinIconImage);

            String coinName = CoinUtils.getFillName(coinType);
            balanceText.setText(coinName);

            updateAddressHint();
            loadAddress();
        }
    }

    /**
     * Empty or null content returns without touching the view, so whatever image it held stays.
     */
    private void drawQrCode(String content, ImageView imageView) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps a one-module quiet zone around the code inside the 300x300 output.
        hints.put(EncodeHintType.MARGIN, 1);

        try {
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 300, 300, hints);
            int[] pixels = new int[300 * 300];
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Each module maps to one pixel at index y * 300 + x, so (x=5, y=2) is index
                    // 605; dark modules get 0, which is black once alpha is dropped by RGB_565,
                    // and light modules get -1, which is 0xFFFFFFFF, white.
                    if (matrix.get(x, y)) {
                        pixels[y * 300 + x] = 0;
                    } else {
                        pixels[y * 300 + x] = -1;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, 300, 300, 300, Bitmap.Config.RGB_565);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding error the view keeps its previous image.
            e.printStackTrace();
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            // A success toast is shown only for the WEIXIN_CIRCLE platform; every outcome of a
            // share, including errors and cancels, hides the share card.
            if (platform == com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE) {
                ToastUtils.showShortSafe(R.string.success);
            }
            shareView.setVisibility(View.GONE);
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            // A null throwable yields an empty toast message.
            final String msg = (t == null ? "" : t.getMessage());
            ToastUtils.showShort(msg);
            shareView.setVisibility(View.GONE);
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            shareView.setVisibility(View.GONE);
        }
    };

    private void shareToPlatform(com.umeng.socialize.bean.SHARE_MEDIA shareType) {
        // The share card is captured at the moment of sharing and sent as an image with empty
        // text, plus the share_logo image as its thumbnail.
        Bitmap bitmap = captureShareCard();
        UMImage sharePicture = new UMImage(this, bitmap);
        sharePicture.setThumb(new UMImage(this, R.mipmap.share_logo));

        new ShareAction(this)
                .setPlatform(shareType)
                .withText("")
                .withMedia(sharePicture)
                .setCallback(shareListener)
                .share();
    }
}
