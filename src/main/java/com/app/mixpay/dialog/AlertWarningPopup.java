/*
 * Shows a full-screen confirm/cancel popup over the activity's decor view. Only the confirm button
 * reaches the SelectCallback, and both buttons close the popup.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.mixpay.R;
import com.app.mixpay.listener.SelectCallback;

/**
 * Yes/no warning popup; confirming calls the SelectCallback with an empty message.
 */
public class AlertWarningPopup {
    private Activity activity;
    private PopupWindow popupWindow;

    private SelectCallback listener;

    public AlertWarningPopup(Activity activity, SelectCallback listener) {
        this.listener = listener;
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.alert_warning_dialog, null);
        // MATCH_PARENT in both directions makes the window cover the whole activity, so the
        // ColorDrawable set next fills the area around the dialog content. The last argument makes
        // the window focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.findViewById(R.id.alert_warning_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.alert_warning_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the confirm button then just closes the popup.
                if (listener != null) {
                    listener.onSelect("");
                }
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        if (popupWindow != null) {
            // The decor view serves only as the anchor for the window. Gravity.CENTER with zero
            // offsets centres the full-screen window on it.
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

}
