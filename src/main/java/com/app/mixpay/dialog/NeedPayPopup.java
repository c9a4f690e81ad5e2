/*
 * Warns that an order needs repayment, in one of two modes chosen by the status passed to show().
 * Status 1 means an insufficient balance: the popup shows an order-details button and a charge
 * button that opens ReceiveActivity for the coin set through setCoinType. Any other status shows a
 * repayment-soon notice with the charge button hidden. In both modes the amount is highlighted
 * inside a formatted string resource. The status is kept so the detail button can act on it later.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.ui.MyOrderActivity;
import com.app.mixpay.ui.ReceiveActivity;

public class NeedPayPopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView chargeView;
    private TextView detailView;
    private TextView contentView;
    private TextView titleView;


    /**
     * Must be set before the charge button is tapped, because the charge handler calls toUpperCase
     * on it.
     */
    private String coinType;

    /**
     * Written by show() and read by the detail button's handler, so it reflects the most recent
     * show call.
     */
    private int status;

    public NeedPayPopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_need_pay, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.popup_need_pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = view.findViewById(R.id.popup_need_pay_title);
        contentView = view.findViewById(R.id.popup_need_pay_content);
        detailView = view.findViewById(R.id.popup_need_pay_detail);
        chargeView = view.findViewById(R.id.popup_need_pay_charge);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 2 closes without navigating; status 1 and every other value open
                // MyOrderActivity with category 1.
                if (status == 2) {
                    dismiss();
                } else {
                    Intent intent = new Intent(activity, MyOrderActivity.class);
                    intent.putExtra("category", 1);
                    activity.startActivity(intent);
                    dismiss();
                }
            }
        });
        chargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReceiveActivity.class);
                if (TextUtils.equals("USDT", coinType.toUpperCase())) {
                    // Appends "2" to the stored field itself, so a case-insensitive "usdt" becomes
                    // "usdt2" and stays that way. On the next tap the value reads "USDT2", which
                    // no longer matches, so no further suffix is added.
                    coinType = coinType + "2";
                }

                intent.putExtra("COIN_TYPE", coinType);
                activity.startActivity(intent);
                dismiss();
            }
        });
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void show(String needPayMoney, int status) {
        this.status = status;
        try {
            if (status == 1) {
                titleView.setText(activity.getString(R.string.Insufficient_repayment_balance));
                detailView.setText(activity.getString(R.string.order_detail));
                chargeView.setVisibility(View.VISIBLE);
                String content = activity.getString(R.string.Lending_order_need_charge, needPayMoney);
                SpannableString spanny = new SpannableString(content);
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#FFFA5452"));
                // Finds where the amount landed in the formatted text. If it is not found, index
                // is -1, setSpan throws, and the catch below skips the rest of the branch while
                // the popup is still shown. Example: amount "12.5" starting at index 17 gives the
                // span [17,21).
                int index = content.indexOf(needPayMoney);

                spanny.setSpan(fcsRed, index, index + needPayMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spanny);
            } else {
                titleView.setText(activity.getString(R.string.Repayment_soon));
                detailView.setText(activity.getString(R.string.I_known));
                // The charge button is hidden here; a later status 1 call on the same instance shows
                // it again.
                chargeView.setVisibility(View.GONE);

                String content = activity.getString(R.string.Lending_order_need_repay, needPayMoney);
                SpannableString spanny = new SpannableString(content);
                ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#FFFA5452"));
                int index = content.indexOf(needPayMoney);

                spanny.setSpan(fcsRed, index, index + needPayMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spanny);
            }
        } catch (Exception ignore) {

        }

        // Runs whether or not the text formatting above succeeded.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
