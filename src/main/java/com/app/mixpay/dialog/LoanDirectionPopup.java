/*
 * Full-screen informational popup whose title and body are supplied on each show call. An optional
 * customer-service button opens ContactUsActivity and closes the popup, and the close image just
 * closes it.
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.ui.ContactUsActivity;

public class LoanDirectionPopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private TextView contentView;
    private TextView titleView;
    private TextView customerView;

    /**
     * Views are looked up once here; show() only updates their text, so one instance can be reused
     * for different messages.
     */
    public LoanDirectionPopup(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_loan_derection, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.popup_loan_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        titleView = view.findViewById(R.id.popup_loan_direction_title);
        contentView = view.findViewById(R.id.popup_loan_direction_content);
        customerView = view.findViewById(R.id.popup_loan_direction_customer);
        customerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact screen from the owning activity, then closes the popup so it
                // is not left over the activity on return.
                activity.startActivity(new Intent(activity, ContactUsActivity.class));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Only makes the button visible. No method here hides it again, so once shown it stays for
     * every later show() on this instance; before that call its visibility comes from the layout.
     */
    public void showCustomerButton() {
        customerView.setVisibility(View.VISIBLE);
    }

    public void show(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
