/*
 * Lets the user pick a certificate type from two option views in a full-screen popup. Both options
 * share the caller's click listener, which must tell them apart by view id and call dismiss()
 * itself, because a pick does not close the popup; only the close view does.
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

public class CertificateTypePopup {

    private PopupWindow popupWindow;
    private Activity activity;

    public CertificateTypePopup(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_certificate_type_choose, null );
        // Full-screen and focusable, over a half-alpha black background that dims the activity.
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        view.findViewById ( R.id.popup_certificate_type_close ).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss ();
            }
        } );

        view.findViewById ( R.id.popup_certificate_type_id_card ).setOnClickListener ( listener );
        view.findViewById ( R.id.popup_certificate_type_passport ).setOnClickListener ( listener );

    }

    public void show() {
        // The decor view serves only as the anchor that supplies the window token; gravity centres
        // the content with no offset.
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }

}
