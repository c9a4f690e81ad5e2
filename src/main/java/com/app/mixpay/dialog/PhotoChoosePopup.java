/*
 * Shows a full-screen popup with three option views whose ids name cancel, photos and camera. All
 * three, cancel included, go to the caller's one listener, so the popup closes only when that
 * listener calls dismiss().
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.app.mixpay.R;

public class PhotoChoosePopup {
    private PopupWindow popupWindow;
    private Activity activity;

    public PhotoChoosePopup(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_choose_picture_or_camera, null );
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );
        popupWindow.setFocusable ( true );
        // The listener must branch on the view id to tell the three options apart.
        view.findViewById ( R.id.popup_choose_cancel ).setOnClickListener ( listener );
        view.findViewById ( R.id.popup_choose_photos ).setOnClickListener ( listener );
        view.findViewById ( R.id.popup_choose_camera ).setOnClickListener ( listener );
    }


    public void dismiss() {
        popupWindow.dismiss ();
    }

    public void show() {
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }
}
