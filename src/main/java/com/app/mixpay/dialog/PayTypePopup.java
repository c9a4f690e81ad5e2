/*
 * Lets the user choose a payment method. The same caller listener is attached to four options
 * (Alipay, BTC, USDT and ETH), so the listener must tell them apart by the clicked view, for
 * example by v.getId(). The popup stays open after a choice until the caller calls dismiss(); the
 * close view only dismisses.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.mixpay.R;

public class PayTypePopup {
	private Activity activity;
	private PopupWindow popupWindow;

	public PayTypePopup(Activity activity, View.OnClickListener listener) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_pay_type_choose, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		popupWindow.setOutsideTouchable(true);
		view.findViewById(R.id.popup_pay_type_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Passing a null listener leaves the four options without click handling.
		view.findViewById(R.id.popup_pay_type_alipay).setOnClickListener(listener);
		view.findViewById(R.id.popup_pay_type_btc).setOnClickListener(listener);
		view.findViewById(R.id.popup_pay_type_usdt).setOnClickListener(listener);
		view.findViewById(R.id.popup_pay_type_eth).setOnClickListener(listener);
	}

	public void show() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
