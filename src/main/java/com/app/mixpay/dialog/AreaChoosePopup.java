/*
 * Shows a full-screen popup with a title and a vertical list, closed by its close view or by
 * dismiss(). Callers build it with an activity, fill it through setTitle and setAdapter, and call
 * show() to place it centred over the activity window. The list stays empty until an adapter is
 * set.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;

public class AreaChoosePopup {
    private PopupWindow popupWindow;
    private Activity activity;
    private TextView titleView;
    private RecyclerView recyclerView;

    public AreaChoosePopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_area_choose, null );
        // The popup fills the screen and is focusable (last argument true), so it takes key input
        // such as back while shown.
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        // ColorDrawable takes an ARGB colour, so this is black at half alpha, dimming the activity
        // behind the content.
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        view.findViewById ( R.id.popup_pay_and_receive_close ).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss ();
            }
        } );

        // Both views are looked up once here and then reused by every setTitle and setAdapter
        // call.
        titleView = view.findViewById ( R.id.popup_pay_and_receive_title );
        recyclerView = view.findViewById ( R.id.popup_pay_and_receive_recycler );

    }

    public void show() {
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call installs a fresh vertical LinearLayoutManager together with the adapter, so
        // calling again replaces both.
        recyclerView.setLayoutManager ( new LinearLayoutManager ( activity ) );
        recyclerView.setAdapter ( adapter );
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText ( title );
        }
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }
}
