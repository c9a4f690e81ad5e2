/*
 * Presents a non-looping wheel of text items in a full-screen popup and reports the chosen
 * position. setupWheel() must run before the confirm tap: it loads the items, stores the callback
 * and starts tracking the wheel position in selectedIndex. The confirm view passes that index,
 * boxed as an Integer, to the callback and then closes the popup; without a callback it only
 * closes.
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
import com.app.mixpay.listener.ResultCallback;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.List;

public class DatePickPopup {

    private Activity activity;

    private PopupWindow popupWindow;
    private TextView titleView;
    private TextView sureButton;
    private LoopView wheel;
    /**
     * Typed Object, but it only ever receives the Integer index from selectedIndex, never the item
     * text.
     */
    private ResultCallback<Object> callback;
    /**
     * 0 until the wheel reports a selection, so confirming without scrolling returns the first
     * item.
     */
    private int selectedIndex = 0;

    public DatePickPopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_electricity_date_pick, null );
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        titleView = view.findViewById ( R.id.popup_electricity_date_title );
        wheel = view.findViewById ( R.id.popup_electricity_date_wheel );
        sureButton = view.findViewById ( R.id.popup_electricity_date_sure );

        sureButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onResult ( selectedIndex );
                }
                // Dismissing after the callback means the callback runs while the popup is still
                // showing.
                popupWindow.dismiss ();
            }
        } );

    }

    public void show() {
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    /**
     * Each call resets the wheel and selectedIndex to position 0, so no value from an earlier list
     * carries over.
     */
    public void setupWheel(List<String> list, ResultCallback<Object> callback) {
        this.callback = callback;
        selectedIndex = 0;
        wheel.setListener ( new OnItemSelectedListener () {
            @Override
            public void onItemSelected(int index) {
                // For items A, B, C, scrolling to C sets 2, and a confirm then passes 2.
                selectedIndex = index;
            }
        } );
        // Without looping the wheel stops at both ends, so every reported index stays within 0 to
        // list size minus one.
        wheel.setNotLoop ();
        wheel.setItemsVisibleCount ( 7 );
        wheel.setItems ( list );
        wheel.setCurrentPosition ( 0 );
        wheel.setTextSize ( 14 );
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }
}
