// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), which the registry does not serve: the default load-more footer, a spinner and a line of text.
package com.yanzhenjie.recyclerview.swipe.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class DefaultLoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView {

    private final ProgressBar progressBar;
    private final TextView textView;

    public DefaultLoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        textView = new TextView(context);
        addView(textView);
    }

    @Override
    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("Loading…");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        progressBar.setVisibility(View.GONE);
        textView.setText(dataEmpty ? "No data" : hasMore ? "" : "No more data");
    }
}
