/*
 * Prompts for identity verification and routes its single action button by the status given to
 * show(). "0" opens VerifyIdentityActivity, any other value opens VerifyStatusActivity, and both
 * close the popup. The close view just dismisses.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.mixpay.R;
import com.app.mixpay.ui.VerifyIdentityActivity;
import com.app.mixpay.ui.VerifyStatusActivity;

public class RealNameNeedPopup {
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Stored by show() and read only when the button is tapped, so it reflects the latest show
     * call; it starts as null.
     */
    private String realNameStatus;

    public RealNameNeedPopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_real_name_need, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.findViewById(R.id.popup_real_name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.equals accepts nulls, so a null or unknown status falls to the else
                // branch and opens VerifyStatusActivity; for example, "1" and "2" both go there.
                if (TextUtils.equals("0", realNameStatus)) {
                    // The outer-class qualifier picks the popup's activity field from inside the
                    // anonymous listener.
                    Intent intent = new Intent(RealNameNeedPopup.this.activity, VerifyIdentityActivity.class);
                    RealNameNeedPopup.this.activity.startActivity(intent);
                    dismiss();
                } else {
                    Intent intent = new Intent(RealNameNeedPopup.this.activity, VerifyStatusActivity.class);
                    RealNameNeedPopup.this.activity.startActivity(intent);
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.popup_real_name_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String realNameStatus) {
        // Saving the status on each show lets one instance be reused for different verification
        // states.
        this.realNameStatus = realNameStatus;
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
