// Stands in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity), the camera capture fragment: there is no camera, so it shows the cover layout and never scans.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback callback;

    /** Keeps the callback a scan would report to; with no camera it is never called. */
    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without setFragmentArgs this throws, unlike lib_zxing, which falls back to its own
        // layout.
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }
}
