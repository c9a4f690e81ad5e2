/*
 * Full-screen popup with a title and a vertical list. The caller supplies the adapter and the
 * title, then calls show(); the close view or dismiss() closes it.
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

public class PayAndReceivePopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private TextView titleView;

    public PayAndReceivePopup(Activity activity){
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_pay_and_receive, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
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
        // Can be called before setAdapter or setTitle, but the list and title then show only what
        // the layout defines.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Installs a fresh LinearLayoutManager on each call, so the list is always vertical; without
     * this call the list has no adapter and shows nothing.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        // The title view comes from the layout; if the layout lacks that id it is null and the
        // title is skipped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
