/*
 * Works as the load-more footer of the coupon list. onLoading shows the spinner and the loading
 * text. onLoadFinish hides the spinner, shows the no-more text when nothing is left and reveals
 * the expired link only at the end of a list other than type 1. A tap on the link goes to the
 * listener.
 */
package com.app.mixpay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.listener.SelectCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Footer of the coupon list: shows the load-more state and, once the valid coupons are all loaded,
 * a link to the expired ones. Tapping the link calls the listener's onSelect. Type 1 (the expired
 * list itself) hides the link.
 */
public class DiscountLoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private final ProgressBar progressBar;
    private final TextView stateText;
    private final TextView expiredText;
    /**
     * May stay null; clicks on the link are then ignored.
     */
    private SelectCallback listener;
    /**
     * Defaults to 0, which shows the link at the end of the list; setting 1 suppresses it.
     */
    private int type;

    public DiscountLoadMoreView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_discount_load_more, this, true);
        progressBar = findViewById(R.id.view_discount_load_more_progress);
        stateText = findViewById(R.id.view_discount_load_more_state);
        expiredText = findViewById(R.id.view_discount_load_more_expired);
        expiredText.setOnClickListener(this);
    }

    public void setListener(SelectCallback listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
        // Hides the link at once, so a list switched to type 1 does not keep a link left over from
        // an earlier finish.
        expiredText.setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText(R.string.discount_load_more_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        progressBar.setVisibility(GONE);
        if (hasMore) {
            stateText.setText("");
        } else {
            stateText.setText(R.string.discount_load_more_no_more);
        }
        // Example: type 0 with hasMore false shows the link; type 1, or any call with hasMore
        // true, hides it.
        expiredText.setVisibility(type != 1 && !hasMore ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The link carries no data of its own, so the listener gets an empty string.
            listener.onSelect("");
        }
    }
}
