/*
 * Runs a camera barcode scanner and also lets the user pick an image from storage to decode, and
 * returns what either path finds to the calling activity. The camera fragment and the image path
 * both report through scanCallback, which puts a result_type and result_string into the result
 * Intent and finishes the activity. A picked image is first decoded at a small size, with a second
 * binarizer if the first fails. If neither finds a code, decodeImageLarger repeats the work at a
 * larger size and reports failure only if that also finds nothing. onCreate binds the views before
 * attaching the fragment and the click listeners.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.utils.ImageUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

public class QRCodeActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView callbackButton;
    private TextView photoButton;

    /**
     * Both outcomes set RESULT_OK, so a caller must read result_type (1 for a decoded code, 2 for
     * a failure) to tell them apart. Either outcome finishes the activity, so only the first
     * result counts.
     */
    com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback scanCallback = new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String scanResult) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", scanResult);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putInt("result_type", 2);

            // An empty string rather than no extra means a caller reading result_string after a
            // failure gets "" instead of null.
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Decodes synchronously on the caller's thread; onActivityResult calls it on the UI thread. If
     * analyzeCallback is null, nothing is reported and the larger retry is skipped.
     */
    public static void decodeImage(String photoPath, final com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback analyzeCallback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the image size into options without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        final float MAX_HEIGHT = 400f;
        // The integer sample size scales the height down to about 400 px. A 3000 px tall photo
        // gives 7. A 300 px one gives 0, which is clamped to 1, so it is decoded at full size.
        int sampleSize = (int) (options.outHeight / MAX_HEIGHT);
        if (sampleSize <= 0) sampleSize = 1;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap srcBitmap = BitmapFactory.decodeFile(photoPath, options);
        Result scanRawResult = null;
        MultiFormatReader reader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector<BarcodeFormat> vector = new Vector<>();
        if (vector.isEmpty()) {
            vector = new Vector<>();
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.ONE_D_FORMATS);
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.QR_CODE_FORMATS);
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        // The hint limits the reader to the 1D, QR and Data Matrix format sets from the library's
        // format manager.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        reader.setHints(hints);
        try {
            // The hybrid binarizer uses local thresholds. Any exception here, including the reader
            // finding no code, moves on to the fallback below.
            scanRawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new com.uuzuche.lib_zxing.camera.BitmapLuminanceSource(srcBitmap))));
        } catch (Exception e) {
            try {
                // The fallback reuses the same reader with TRY_HARDER added and the global
                // histogram binarizer. Its own exception is swallowed, which leaves scanRawResult
                // null and leads to the larger retry.
                hints.put(DecodeHintType.TRY_HARDER, true);
                reader.setHints(hints);
                scanRawResult = reader.decodeWithState(new BinaryBitmap(
                        new GlobalHistogramBinarizer(new com.uuzuche.lib_zxing.camera.BitmapLuminanceSource(srcBitmap))));
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
        if (scanRawResult != null) {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeSuccess(srcBitmap, scanRawResult.getText());
            }
        } else {
            if (analyzeCallback != null) {
                // retry with less downsampling
                decodeImageLarger(photoPath, analyzeCallback);
            }
        }
    }

    /**
     * Runs the same pipeline as decodeImage with an 800 px target, so a 3000 px photo is sampled
     * by 3 instead of 7 and keeps more detail for small codes. This is the last attempt: if it
     * also fails, it calls onAnalyzeFailed instead of retrying.
     */
    private static void decodeImageLarger(String photoPath,
                                          final com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback analyzeCallback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        final float MAX_HEIGHT = 800f;
        int sampleSize = (int) (options.outHeight / MAX_HEIGHT);
        if (sampleSize <= 0) sampleSize = 1;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap srcBitmap = BitmapFactory.decodeFile(photoPath, options);

        Result scanRawResult = null;

        MultiFormatReader reader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector<BarcodeFormat> vector = new Vector<>();
        if (vector.isEmpty()) {
            vector = new Vector<>();
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.ONE_D_FORMATS);
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.QR_CODE_FORMATS);
            vector.addAll(com.uuzuche.lib_zxing.decoding.DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        reader.setHints(hints);
        try {
            scanRawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new com.uuzuche.lib_zxing.camera.BitmapLuminanceSource(srcBitmap))));
        } catch (Exception e) {
            try {
                hints.put(DecodeHintType.TRY_HARDER, true);
                reader.setHints(hints);
                scanRawResult = reader.decodeWithState(new BinaryBitmap(
                        new GlobalHistogramBinarizer(new com.uuzuche.lib_zxing.camera.BitmapLuminanceSource(srcBitmap))));
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }

        if (scanRawResult != null) {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeSuccess(srcBitmap, scanRawResult.getText());
            }
        } else {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    /**
     * Records a "scanning" event, then puts a capture fragment with the custom overlay layout into
     * the container. Because replace is used, calling this again swaps the scanner instead of
     * stacking a second one.
     */
    private void addCaptureFragment() {
        UserInfoUploader.getInstance().uploadInfo("scanning");
        com.uuzuche.lib_zxing.activity.CaptureFragment captureFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        com.uuzuche.lib_zxing.activity.CodeUtils.setFragmentArgs(captureFragment, R.layout.camera_cover_layout);
        captureFragment.setAnalyzeCallback(scanCallback);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_qrcode_fragment, captureFragment)
                .commit();
    }

    private void bindListeners() {
        callbackButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }

    private void bindViews() {
        photoButton = findViewById(R.id.activity_qrcode_photo_tv);
        callbackButton = findViewById(R.id.activity_qrcode_callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        bindViews();
        addCaptureFragment();
        bindListeners();
    }

    /**
     * Any returned Intent with data is treated as the picked image; requestCode and resultCode are
     * not consulted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Uri uri = data.getData();
            try {
                // If resolving the path or decoding throws, the error is only logged and the
                // activity stays on the live scanner.
                String path = ImageUtils.getPath(this, uri);
                decodeImage(path, scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback button finishes without setting a result, so the caller receives the default
     * cancelled result. The photo label opens a picker for openable images, and its answer arrives
     * in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.activity_qrcode_callback) {
            if (id == R.id.activity_qrcode_photo_tv) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, AppConstants.REQUEST_CODE_CHOOSE_PHOTO);
            }
        } else {
            finish();
        }
    }
}
