// Stands in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing.activity): hands the capture fragment its cover layout; AnalyzeCallback is the scan callback.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";

    /** Gives the capture fragment the layout it shows over the camera. */
    public static void setFragmentArgs(CaptureFragment fragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(bundle);
    }

    /** Result of a scan or of decoding a picture. */
    public interface AnalyzeCallback {

        /** A code was read: the picture and the text it holds. */
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        /** Nothing could be read. */
        void onAnalyzeFailed();
    }
}
