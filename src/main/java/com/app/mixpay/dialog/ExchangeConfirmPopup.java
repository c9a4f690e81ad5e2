/*
 * Asks the user to confirm an exchange by showing a masked card ID and the two amounts passed to
 * showConfirm() in a full-screen popup. The card ID is read from preferences once, in the
 * constructor, so a later change shows only in a new instance. The confirm view goes to the
 * caller's listener, which must dismiss the popup itself; another view closes it directly.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.PrefsHelper;

public class ExchangeConfirmPopup {
    private PopupWindow popupWindow;
    private Activity activity;

    private TextView cardIdView;
    private TextView usdView;
    private TextView coinView;

    public ExchangeConfirmPopup(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_exchange_confirm, null );
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        view.findViewById ( R.id.popup_exchange_confirm_img ).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss ();
            }
        } );

        cardIdView = view.findViewById ( R.id.popup_exchange_confirm_cardID );
        usdView = view.findViewById ( R.id.popup_exchange_confirm_usd );
        coinView = view.findViewById ( R.id.popup_exchange_confirm_coin );

        view.findViewById ( R.id.popup_exchange_confirm_confirm ).setOnClickListener ( listener );

        // The stored value must have at least four characters, since both substrings below take
        // four.
        String cardID = PrefsHelper.getInstance ().getString ( "ORT_CARD_ID" );

        // Keeps the first and last four characters around three asterisks, e.g. "1234567890123456"
        // becomes "1234***3456".
        cardIdView.setText ( new StringBuilder ( cardID.substring ( 0, 4 ) )
                .append ( "***" ).append ( cardID.substring ( cardID.length () - 4 ) ).toString () );

    }

    /**
     * Both amounts are shown exactly as given, with no formatting.
     */
    public void showConfirm(String usds, String coin) {
        usdView.setText ( usds );
        coinView.setText ( coin );
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }
}
