/*
 * Checks that QRCodeActivity.decodeImage reads a QR code back from an image file. The test encodes
 * a payment URI with ZXing's QRCodeWriter, paints it pixel by pixel into a bitmap, saves the
 * bitmap as a PNG and expects the same text back through the callback.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.mixpay.ui.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The served libraries and the stand-ins, as the app's code joins them. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    @Test
    public void aPictureOfAQrCodeIsReadBackThroughDecodeImage() throws Exception {
        String text = "bitcoin:1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa?amount=0.5";
        // A 300 × 300 matrix of modules, where get(x, y) true marks a dark module that the loop
        // paints black.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-slot array lets the anonymous callback hand its result out. The failure path
        // writes a marker text, so the assertion shows which path ran.
        String[] read = new String[1];
        QRCodeActivity.decodeImage(file.getPath(), new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap picture, String result) {
                read[0] = result;
            }

            @Override
            public void onAnalyzeFailed() {
                read[0] = "nothing read";
            }
        });
        // The slot is read right after the call, so the callback has to run before decodeImage
        // returns.
        assertEquals(text, read[0]);
    }
}
