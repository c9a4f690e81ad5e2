/*
 * Shows a list of countries in a full-screen popup and hands the chosen CountryBean to the
 * callback given at construction. The adapter and layout manager are created once; each show()
 * refills the adapter with the passed list and attaches it before displaying. Nothing here closes
 * the popup on a pick, so closing is left to the callback's owner through dismiss().
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.adapter.CountryAdapter;
import com.app.mixpay.beans.CountryBean;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

public class CountryPickPopup {
    private PopupWindow popupWindow;
    private Activity activity;
    private RecyclerView recyclerView;
    private CountryAdapter countryAdapter;

    public CountryPickPopup(Activity activity, ResultCallback<CountryBean> callback) {
        this.activity = activity;
        View view = LayoutInflater.from ( activity ).inflate ( R.layout.popup_item_choose, null );
        popupWindow = new PopupWindow ( view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( 0x80000000 ) );
        popupWindow.setOutsideTouchable ( true );

        recyclerView = view.findViewById ( R.id.popup_item_choose_recycler );
        // The callback goes to the adapter, which decides when a pick is reported.
        countryAdapter = new CountryAdapter ( callback );
        recyclerView.setLayoutManager ( new LinearLayoutManager ( activity ) );

    }

    public void show(List<CountryBean> countries) {
        countryAdapter.setItems ( countries );
        // Items are set before the adapter is attached, so the first layout already uses the new
        // list.
        recyclerView.setAdapter ( countryAdapter );
        popupWindow.showAtLocation ( activity.getWindow ().getDecorView (), Gravity.CENTER, 0, 0 );
    }

    public void dismiss() {
        popupWindow.dismiss ();
    }
}
