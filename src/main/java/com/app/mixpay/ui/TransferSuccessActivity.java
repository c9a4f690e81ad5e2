/*
 * Shows the details of one transfer passed in through the intent, optionally refreshes its block
 * and status from a block explorer, and lets the user copy addresses or share a receipt image.
 * onCreate binds views, fills them from the serialized transaction bean, then attaches click
 * listeners. queryTransaction may later overwrite status, block and fee on both the screen and the
 * bean. The share sheet is inflated lazily from a ViewStub and reads the bean at that moment.
 * Sharing and saving both render the sheet's receipt layout to a bitmap, and both the share
 * callback and the save path hide the sheet when done.
 */
package com.app.mixpay.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CloudTxBean;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.view.LoadingDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TransferSuccessActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView customerText;
    private TextView timeText;
    private TextView amountText;
    private TextView receiveText;
    private TextView hashText;
    private TextView blockText;
    private TextView feeText;
    private TextView typeText;
    private ImageView stateImage;
    private TextView stateText;
    private ImageView shareButton;
    private View shareView;
    private LoadingDialog loadingDialog;
    private RelativeLayout blockRow;
    private RelativeLayout hashRow;
    private RelativeLayout receiveRow;
    private TextView receiveKeyText;
    private TextView hashKeyText;
    /**
     * Bean read from the BEAN extra; queryTransaction writes status, block and fee back into it,
     * and the share sheet later reads those values from here.
     */
    private CloudTxBean.CloudTransactionBean transaction;
    /**
     * Hides the share sheet on result, error and cancel; only a WEIXIN_CIRCLE result also shows a
     * success toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                ToastUtils.showShortSafe(R.string.success);
            }
            shareView.setVisibility(View.GONE);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // A null throwable yields an empty toast instead of a dereference.
            ToastUtils.showShort(throwable == null ? "" : throwable.getMessage());
            shareView.setVisibility(View.GONE);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareView.setVisibility(View.GONE);
        }
    };
    /**
     * Read from the FROMTRANSFER extra, defaulting to false; when true the hash and block show
     * pending placeholders without a network query and the share button is hidden.
     */
    private boolean fromTransfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_success);
        // Views must be bound before showTransaction fills them from the intent, and
        // listeners are attached last.
        initViews();
        showTransaction();
        setClickListeners();
    }

    private void showTransaction() {
        Intent intent = getIntent();
        // The activity requires a BEAN extra, since every line below dereferences transaction.
        transaction = (CloudTxBean.CloudTransactionBean) intent.getSerializableExtra("BEAN");
        fromTransfer = intent.getBooleanExtra("FROMTRANSFER", false);

        timeText.setText(DateUtils.formatDateTime(transaction.getTime()));
        amountText.setText(transaction.getValue() + " " + TextFormatter.stripDigits(transaction.getCoin().toUpperCase()));
        feeText.setText(transaction.getFee() + " " + TextFormatter.stripDigits(transaction.getCoin().toUpperCase()));
        // Category "1" is shown entirely from the bean with no network query; any other category
        // shows the on-chain address and, unless fromTransfer, fetches block and status.
        if (TextUtils.equals("1", transaction.getCategory())) {
            blockRow.setVisibility(View.GONE);
            // Type 0 is labelled as a receive: the receive row is hidden and, when not opened from
            // a transfer, so are the hash row and the share button.
            if (transaction.getType() == 0) {
                receiveRow.setVisibility(View.GONE);
                typeText.setText(getString(R.string.Receive));
                if (!fromTransfer) {
                    hashRow.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                // For other types the rows are relabelled, so the receive row shows the bean's
                // address and the hash row shows the sender's address instead of a hash.
                receiveKeyText.setText(getString(R.string.Receive_Account));
                String address = transaction.getAddress();
                setCopyableText(receiveText, address);
                receiveRow.setVisibility(View.VISIBLE);
                hashKeyText.setText(getString(R.string.Pay_Account));
                typeText.setText(getString(R.string.Transaction));
                setCopyableText(hashText, transaction.getFromaddress());
            }

            // Status 0 means pending; any other value is shown as complete.
            if (transaction.getStatus() == 0) {
                stateImage.setImageResource(R.mipmap.ort_tx_pending);
                stateText.setText(getString(R.string.Processing));
            } else {
                stateImage.setImageResource(R.mipmap.ort_tx_complete);
                stateText.setText(getString(R.string.Complete));
            }
        } else {
            receiveKeyText.setText(getString(R.string.Receive_address));
            setCopyableText(receiveText, transaction.getAddress());
            typeText.setText(getString(R.string.Transaction));

            if (fromTransfer) {
                // Opened right after a transfer, hash and block are not known yet, so placeholders
                // are shown and the state comes from the bean's status.
                hashText.setText(getString(R.string.Pending_state));
                blockText.setText(getString(R.string.Pending_state));
                if (transaction.getStatus() == 0) {
                    stateImage.setImageResource(R.mipmap.ort_tx_pending);
                    stateText.setText(getString(R.string.Processing));
                } else {
                    stateImage.setImageResource(R.mipmap.ort_tx_complete);
                    stateText.setText(getString(R.string.Complete));
                }
            } else {
                setCopyableText(hashText, transaction.getTx());
                // The dialog is created only on this path, and queryTransaction and its callbacks
                // are what dismiss it.
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                queryTransaction(true, transaction.getTx());
            }
        }

        // Applied after both branches so a fromTransfer screen never offers sharing, whatever the
        // category.
        if (fromTransfer) {
            shareButton.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        customerText.setOnClickListener(this);
        receiveText.setOnClickListener(this);
        hashText.setOnClickListener(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.activity_transfer_success_back_img);
        stateImage = findViewById(R.id.activity_transfer_success_state_img);
        stateText = findViewById(R.id.activity_transfer_success_state);
        customerText = findViewById(R.id.activity_transfer_success_customer);
        typeText = findViewById(R.id.activity_transfer_success_type);
        timeText = findViewById(R.id.activity_transfer_success_time);
        amountText = findViewById(R.id.activity_transfer_success_amount);
        receiveText = findViewById(R.id.activity_transfer_success_receive);
        hashText = findViewById(R.id.activity_transfer_success_hash);
        blockText = findViewById(R.id.activity_transfer_success_block);
        feeText = findViewById(R.id.activity_transfer_success_fee);
        shareButton = findViewById(R.id.activity_transfer_success_share);
        blockRow = findViewById(R.id.activity_transfer_success_block_rl);
        receiveKeyText = findViewById(R.id.activity_transfer_success_receive_key);
        hashKeyText = findViewById(R.id.activity_transfer_success_hash_key);
        hashRow = findViewById(R.id.activity_transfer_success_hash_rl);
        receiveRow = findViewById(R.id.activity_transfer_success_receive_rl);
    }

    /**
     * Maps a token code to the chain whose explorer path and fee unit it uses. Matching is exact
     * and case-sensitive, so "usdt2" gives "eth" while "USDT2" falls through and is returned
     * unchanged; any other coin names its own chain.
     */
    private String getChainName() {
        String coin = transaction.getCoin();
        if (TextUtils.equals("usdc", coin) || TextUtils.equals("usdt2", coin))
            return "eth";
        if (TextUtils.equals("usdt", coin))
            return "btc";
        if (TextUtils.equals("usdt3", coin))
            return "trx";
        return coin;
    }

    /**
     * Empty or null text leaves the view untouched. Otherwise the text is appended, then after
     * layout it is rebuilt with a space at each computed line end and a copy icon at the end, so
     * long addresses wrap at the view width. onClick strips every space when copying, which
     * removes these inserted spaces again.
     */
    private void setCopyableText(final TextView textView, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textView.append(text);
        // Posted so it runs after the view has been laid out, when getLayout and getWidth hold
        // measured values.
        textView.post(new Runnable() {
            @Override
            public void run() {
                float lineWidth = textView.getLayout().getLineWidth(0);
                int lineEnd = textView.getLayout().getLineEnd(0);
                float fontWidth = lineWidth / (lineEnd + 1);
                int tvWidth = textView.getWidth();
                // With a 300px view and 10px characters this gives 30 characters per line.
                int charsPerLine = (int) Math.floor(tvWidth / fontWidth);
                int textCount = text.length();
                // For a 42-character address at 30 per line: floor(42/30) = 1, 1/30 ≈ 0.03, plus
                // 42/30 = 1.4, so ceil(1.43) = 2 lines and one space is inserted.
                int lineCount = (int) Math.ceil(Math.floor((double) textCount / charsPerLine) / charsPerLine + (double) textCount / charsPerLine);
                StringBuilder sb = new StringBuilder(text);
                for (int i = 0; i < lineCount - 1; i++) {
                    //每行末尾插入一个空格，使文本按控件宽度换行
                    int insertIndex = (i + 1) * charsPerLine - 1 - i;
                    sb.insert(insertIndex, ' ');
                }
                //向文本末尾添加空格，最后一个空格用复制图标替代
                SpannableString sp = new SpannableString(sb.toString() + "   ");
                Drawable drawable = getResources().getDrawable(R.mipmap.copy);
                // The icon is drawn as a 14dp square, converted to pixels for this screen's
                // density.
                int pxWidth = CoinUtils.dpToPx(TransferSuccessActivity.this, 14.0F);
                //第0、1参数为左、上位置，一般为0
                drawable.setBounds(0, 0, pxWidth, pxWidth);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The span covers only the final character, one of the three appended spaces, so
                // two plain spaces separate the text from the icon.
                sp.setSpan(imageSpan, sp.length() - 1, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(sp);
            }
        });
    }

    /**
     * With pending true the first endpoint is queried; a 404 there retries once with pending false
     * against the pending endpoint, and since that call has pending false, a second 404 does not
     * recurse. The callbacks update both the views and the bean.
     */
    private void queryTransaction(boolean pending, final String tx) {
        // XCH is compared after upper-casing, so any casing matches; it is shown as complete with
        // "-" as its block and no request is made.
        if (TextUtils.equals("XCH", transaction.getCoin().toUpperCase())) {
            blockText.setText("-");
            transaction.setBlock("-");
            stateImage.setImageResource(R.mipmap.ort_tx_complete);
            stateText.setText(getString(R.string.Complete));
            loadingDialog.dismiss();
            return;
        } else {
            // Other coins hide the block row until a response with code 1 shows it again.
            blockRow.setVisibility(View.GONE);
        }
        String chain = getChainName();
        String url = pending
                ? String.format("https://tokenview.com/tx/%s/%s", chain, tx)
                : String.format("https://tokenview.com/api/pending/%s/%s", chain, tx);
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                // A network failure is shown as pending, with the placeholder also stored in the
                // bean so the share sheet matches.
                loadingDialog.dismiss();
                transaction.setStatus(0);
                stateImage.setImageResource(R.mipmap.ort_tx_pending);
                stateText.setText(getString(R.string.Processing));
                String pendingText = getString(R.string.Pending_state);
                transaction.setBlock(pendingText);
                blockText.setText(pendingText);
            }

            @Override
            public void onSuccess(String resp) throws Exception {
                LogUtils.logDebug("TXDetailResult", resp);
                JSONObject top = new JSONObject(resp);
                int code = top.getInt("code");
                // Only the first call can retry; with pending false, a 404 falls through to the
                // branches below.
                if (pending && code == 404) {
                    queryTransaction(false, tx);
                } else {
                    // Code 1 reveals the block row, 404 marks pending, and any other code leaves
                    // the views as they were before the shared steps below.
                    if (code == 1) {
                        blockRow.setVisibility(View.VISIBLE);
                    } else if (code == 404) {
                        transaction.setStatus(0);
                        stateImage.setImageResource(R.mipmap.ort_tx_pending);
                        stateText.setText(getString(R.string.Processing));
                        String pendingText = getString(R.string.Pending_state);
                        transaction.setBlock(pendingText);
                        blockText.setText(pendingText);
                    }
                    loadingDialog.dismiss();
                    JSONObject data = top.getJSONObject("data");
                    // Only type 0 takes its fee from the response, labelled with the chain name
                    // from getChainName rather than the coin.
                    if (transaction.getType() == 0) {
                        String fee = data.getString("fee");
                        feeText.setText(fee + " " + getChainName().toUpperCase());
                        transaction.setFee(fee);
                    }
                    // A category "2" transaction that was found only through the second, pending
                    // endpoint is kept as processing, and the method returns before the block
                    // number is shown.
                    if (TextUtils.equals("2", transaction.getCategory())) {
                        if (!pending) {
                            transaction.setStatus(0);
                            stateImage.setImageResource(R.mipmap.ort_tx_pending);
                            stateText.setText(getString(R.string.Processing));
                            String pendingText = getString(R.string.Pending_state);
                            transaction.setBlock(pendingText);
                            blockText.setText(pendingText);
                            return;
                        }
                    }
                    // A block number is written to both view and bean here, and the state is
                    // switched to complete.
                    String block = data.getString("block_no");
                    blockText.setText(block);
                    transaction.setBlock(block);
                    stateImage.setImageResource(R.mipmap.ort_tx_complete);
                    stateText.setText(getString(R.string.Complete));
                }
            }
        });
    }

    /**
     * The first call inflates the ViewStub, wires its buttons to onClick and fills the receipt
     * from the bean. Later calls only make the sheet visible again, so the receipt keeps the
     * values from that first fill.
     */
    private void showShareView() {
        if (shareView == null) {
            // The findViewById calls below search the activity's whole hierarchy, which now
            // includes the inflated sheet.
            shareView = ((ViewStub) findViewById(R.id.activity_transfer_success_stub)).inflate();
            TextView cancelButton = findViewById(R.id.activity_invite_and_share_cancel);
            LinearLayout wechatButton = findViewById(R.id.activity_invite_and_share_wechat_ll);
            LinearLayout circleButton = findViewById(R.id.activity_invite_and_share_circle_ll);
            LinearLayout qqButton = findViewById(R.id.activity_invite_and_share_qq_ll);
            LinearLayout downloadButton = findViewById(R.id.activity_invite_and_share_download_ll);
            cancelButton.setOnClickListener(this);
            wechatButton.setOnClickListener(this);
            circleButton.setOnClickListener(this);
            qqButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);

            ImageView shareStateImage = findViewById(R.id.activity_transfer_share_state_img);
            TextView shareStateText = findViewById(R.id.activity_transfer_share_state);
            TextView shareTime = findViewById(R.id.activity_transfer_share_time);
            TextView shareAmount = findViewById(R.id.activity_transfer_share_amount);
            TextView shareReceive = findViewById(R.id.activity_transfer_share_receive);
            TextView shareHash = findViewById(R.id.activity_transfer_share_hash);
            TextView shareBlock = findViewById(R.id.activity_transfer_share_block);
            TextView shareFee = findViewById(R.id.activity_transfer_share_fee);
            TextView shareReceipt = findViewById(R.id.activity_transfer_share_phone);

            shareReceipt.setText(getString(R.string.Transfer_receipt));
            if (transaction.getStatus() == 0) {
                shareStateImage.setImageResource(R.mipmap.ort_tx_pending);
                shareStateText.setText(getString(R.string.Processing));
            } else {
                shareStateImage.setImageResource(R.mipmap.ort_tx_complete);
                shareStateText.setText(getString(R.string.Complete));
            }
            shareTime.setText(DateUtils.formatDateTime(transaction.getTime()));
            shareAmount.setText(transaction.getValue() + " " + TextFormatter.stripDigits(transaction.getCoin().toUpperCase()));
            // Copies the fee as displayed, so a fee fetched by queryTransaction, with its chain
            // unit, carries over to the receipt.
            shareFee.setText(feeText.getText().toString());
            shareHash.setText(transaction.getTx());
            shareBlock.setText(transaction.getBlock());

            ImageView qrImage = findViewById(R.id.activity_transfer_share_bt_qr);
            ImageView contentImage = findViewById(R.id.activity_transfer_share_bt_content);
            // Category "1" hides the sheet's block row and points the QR code at a fixed wallet
            // page. Other categories show the raw address and a QR code linking to the
            // transaction's explorer search page.
            if (TextUtils.equals("1", transaction.getCategory())) {
                findViewById(R.id.activity_transfer_share_block_rl).setVisibility(View.GONE);
                receiveKeyText.setText(getString(R.string.Receive_Account));
                ((TextView) findViewById(R.id.activity_transfer_share_hash_key)).setText(getString(R.string.Pay_Account));
                String from = transaction.getFromaddress();
                if (!TextUtils.isEmpty(from)) {
                    // For category "1" the sheet's hash and receive fields show the masked
                    // phones, replacing the raw tx set just above.
                    shareHash.setText(CoinUtils.maskSensitive(from));
                }
                String to = transaction.getAddress();
                if (!TextUtils.isEmpty(to)) {
                    shareReceive.setText(CoinUtils.maskSensitive(to));
                }
                showQrCode("https://wallet.example", qrImage);
                contentImage.setImageResource(R.mipmap.inner_transfer_botttom);
            } else {
                shareReceive.setText(transaction.getAddress());
                showQrCode("https://tokenview.com/cn/search/" + transaction.getTx(), qrImage);
                contentImage.setImageResource(R.mipmap.normal_transfer_bottom);
            }
        } else {
            shareView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encodes content as a 300x300 QR code with UTF-8 and a one-module margin, then copies the
     * matrix into a row-major pixel array at index y*width+x: set modules black, the rest white.
     * RGB_565 carries no alpha, which these opaque pixels do not need. Empty content returns
     * early, and an encoding failure is only logged, leaving the image as it was.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results coming back from the target app to the share SDK so that shareListener
        // receives them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The sheet's buttons exist only after showShareView has inflated it, so their cases can
        // fire only after that.
        switch (v.getId()) {
            case R.id.activity_invite_and_share_wechat_ll:
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.activity_invite_and_share_circle_ll:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.activity_invite_and_share_qq_ll:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.activity_invite_and_share_download_ll:
                saveShareImage();
                break;
            case R.id.activity_invite_and_share_cancel:
                shareView.setVisibility(View.GONE);
                break;
            case R.id.activity_transfer_success_back_img:
                finish();
                break;
            case R.id.activity_transfer_success_share:
                showShareView();
                break;
            case R.id.activity_transfer_success_customer:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.activity_transfer_success_receive:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Removing every space undoes the wrap spaces and the trailing icon space added by
                // setCopyableText, leaving the bare address on the clipboard.
                ClipData receiveClip = ClipData.newPlainText("receive", receiveText.getText().toString().replaceAll(" ", ""));
                cm.setPrimaryClip(receiveClip);
                ToastUtils.showShortSafe(R.string.copy_success);
                break;
            case R.id.activity_transfer_success_hash:
                ClipboardManager hashClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Same as the receive case, for the hash row, which may hold a hash or the
                // sender's address.
                ClipData hashClip = ClipData.newPlainText("receive", hashText.getText().toString().replaceAll(" ", ""));
                hashClipboard.setPrimaryClip(hashClip);
                ToastUtils.showShortSafe(R.string.copy_success);
                break;
        }
    }

    /**
     * 将分享布局转化成bitmap
     */
    private Bitmap captureShareView() {
        // The bitmap's height is the sum of the children's heights rather than the container's
        // own, and its width is the container's. Both come from the last layout pass, so the sheet
        // must have been laid out before this runs.
        LinearLayout optionsView = shareView.findViewById(R.id.activity_transfer_share_view_ll);
        int height = 0;
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            View view = optionsView.getChildAt(i);
            height += view.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                optionsView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Draws the container and its children onto the canvas at their laid-out positions.
        optionsView.draw(canvas);
        return bitmap;
    }


    private void saveShareImage() {
        try {
            String dirName = "/Pictures/MIX/";
            // The folder sits under the root of shared external storage, and mkdirs creates any
            // missing parents.
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + dirName;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Files are named by the current millisecond, so saves made at different milliseconds
            // get different files.
            String fileName = System.currentTimeMillis() + ".jpeg";
            File imageFile = new File(path + File.separator + fileName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Full-quality JPEG of the rendered receipt. The stream is flushed and closed before
            // the scan so the scanner sees the complete file.
            captureShareView().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            // Hands the file to the media scanner so it appears in the gallery (a MediaStore row
            // naming its path is refused to apps targeting Android 10 and later).
            MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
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
        // Runs after success and failure alike, so the sheet closes after every save attempt.
        shareView.setVisibility(View.GONE);
    }

    /**
     * 分享到第三方平台
     *
     * @param platform 平台类型
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        // The receipt bitmap is shared as the image, with share_logo as its thumbnail and empty
        // text; the outcome arrives in shareListener.
        Bitmap shareImage = captureShareView();
        UMImage image = new UMImage(this, shareImage);
        image.setThumb(new UMImage(this, R.mipmap.share_logo));
        new ShareAction(this)
                .setPlatform(platform)
                .withText("")
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }

}
