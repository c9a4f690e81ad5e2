/*
 * A list-in-a-popup with a title, a vertically laid-out RecyclerView fed by the caller's adapter,
 * and a close view. It inflates popup_recycler_choose but looks up its views under the
 * popup_pay_and_receive ids, so that layout must define those ids.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;

public class RecyclerChoosePopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private TextView titleView;

    public RecyclerChoosePopup(Activity activity){
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_recycler_choose, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        // If this id is absent from the layout, findViewById returns null and this call throws
        // during construction.
        view.findViewById(R.id.popup_pay_and_receive_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        titleView = view.findViewById(R.id.popup_pay_and_receive_title);
        recyclerView = view.findViewById(R.id.popup_pay_and_receive_recycler);
    }

    public void show() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Each call replaces the layout manager with a new vertical LinearLayoutManager and swaps in
     * the adapter; without a call the list shows nothing.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        // Null only if the layout lacks the title id; the title is then silently skipped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
