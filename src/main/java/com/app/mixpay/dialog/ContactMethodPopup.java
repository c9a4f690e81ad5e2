/*
 * Offers three contact-method option views in a full-screen popup and forwards each tap to one
 * caller-supplied listener. The listener gets the tapped view, so it must branch on its id, and it
 * must call dismiss() itself; only the close view closes the popup from inside.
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

public class ContactMethodPopup {

    private PopupWindow popupWindow;
    private Activity activity;

    public ContactMethodPopup(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_contact_method_choose, null );
        // Built like the other choice popups: screen-sized, focusable, over a half-alpha black
        // backdrop.
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        view.findViewById ( R.id.popup_contact_method_choose_close ).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss ();
            }
        } );

        // With a null listener these three options do nothing on tap, while the close view still
        // works.
        view.findViewById ( R.id.popup_contact_method_choose_phone ).setOnClickListener ( listener );
        view.findViewById ( R.id.popup_contact_method_choose_mail ).setOnClickListener ( listener );
        view.findViewById ( R.id.popup_contact_method_choose_wechat ).setOnClickListener ( listener );
    }

    public void show() {
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }

}
