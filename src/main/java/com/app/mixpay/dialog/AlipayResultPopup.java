/*
 * Asks after an Alipay payment whether it went through and reports the answer as a string code
 * through a ResultCallback. The "uncomplete" view yields "1" and the "complete" view yields "2",
 * and each closes the popup before calling back. The close image only dismisses, with no callback.
 * Callers open and close it through show() and dismiss().
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.listener.ResultCallback;

public class AlipayResultPopup {
    private Activity activity;
    private ResultCallback<String> resultCallback;
    private PopupWindow popupWindow;
    private ImageView closeImage;
    private TextView uncompleteView;
    private TextView completeView;

    /**
     * Both click handlers pass a String literal to onResult, matching the field's
     * ResultCallback<String> type.
     */
    public AlipayResultPopup(Activity activity, ResultCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.popup_alipay_result, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        closeImage = view.findViewById(R.id.popup_alipay_result_close);
        uncompleteView = view.findViewById(R.id.popup_alipay_result_uncomplete);
        completeView = view.findViewById(R.id.popup_alipay_result_complete);
        // Starts with the complete option in the selected state as a visual default only; neither
        // click handler reads or changes the selection.
        completeView.setSelected(true);
        uncompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, tapping either choice does nothing at all, not even
                // dismissing; only the close image then closes the popup.
                if (resultCallback != null) {
                    popupWindow.dismiss();
                    resultCallback.onResult("1");
                }
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultCallback != null) {
                    popupWindow.dismiss();
                    resultCallback.onResult("2");
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
