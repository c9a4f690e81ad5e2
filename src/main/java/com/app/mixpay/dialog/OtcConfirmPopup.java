/*
 * Confirmation popup for a pay or sale order. The constructor picks the pay or sale wording from
 * bizType and wires the close image and the caller's confirm listener. show() fills in the price,
 * quantity and amount before displaying. The popup does not close itself on confirm; the caller
 * must call dismiss().
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.mixpay.R;

public class OtcConfirmPopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView priceView;
    private TextView quantityView;
    private TextView needView;
    private TextView typeView;

    /**
     * bizType 1 selects the pay labels; every other value, including 0 or negatives, selects the
     * sale labels.
     */
    public OtcConfirmPopup(Activity activity, View.OnClickListener listener, int bizType) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_otc_confirm, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        // These three labels are set once here and not kept as fields, so the mode cannot change
        // after construction; a new instance is needed for the other bizType.
        TextView title = view.findViewById(R.id.popup_otc_confirm_title);
        TextView type = view.findViewById(R.id.popup_otc_confirm_type_key);
        TextView need = view.findViewById(R.id.popup_otc_confirm_need_key);

		view.findViewById(R.id.popup_otc_confirm_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

        Resources resources = activity.getResources();

        if (bizType == 1) {
            title.setText(resources.getString(R.string.Pay_confirm));
            type.setText(resources.getString(R.string.Payment_type));
            need.setText(resources.getString(R.string.Need_pay));
        } else {
            title.setText(resources.getString(R.string.Sale_confirm));
            type.setText(resources.getString(R.string.Receive_type));
            need.setText(resources.getString(R.string.Need_receive));
        }

        typeView = view.findViewById(R.id.popup_otc_confirm_type);
        priceView = view.findViewById(R.id.popup_otc_confirm_price);
        quantityView = view.findViewById(R.id.popup_otc_confirm_quantity);
        needView = view.findViewById(R.id.popup_otc_confirm_need);

        view.findViewById(R.id.popup_otc_confirm_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The caller's listener receives the confirm view as its argument; nothing here dismisses
        // the popup on that tap.
        view.findViewById(R.id.popup_otc_confirm_confirm).setOnClickListener(listener);
    }

    /**
     * All three values are shown as given, with no formatting, so callers pass them already
     * formatted.
     */
    public void show(String price, String quantity, String need) {
        priceView.setText(price);
        quantityView.setText(quantity);
        needView.setText(need);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
