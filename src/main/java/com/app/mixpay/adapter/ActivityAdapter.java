/*
 * Supplies rows for a RecyclerView of account activity, inflating each row from its layout and
 * caching its title, amount, time, status and icon views in a holder. The context is taken from
 * the parent view when a row is created, so it stays null until the first row exists. Binding and
 * item count live in the two overrides at the end of the class.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    private Context context;

    /**
     * Looks up each row's child views once, so later binding can reuse them instead of searching
     * the view tree again.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView amountText;
        private TextView timeText;
        private TextView statusText;
        private ImageView icon;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.adapter_activity_title);
            amountText = itemView.findViewById(R.id.adapter_activity_amount);
            timeText = itemView.findViewById(R.id.adapter_activity_time);
            statusText = itemView.findViewById(R.id.adapter_activity_status);
            icon = itemView.findViewById(R.id.adapter_activity_icon);
        }
    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The row is inflated without a parent, so it is not attached here; RecyclerView adds it
        // to the list itself when it is laid out.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_item, null);
        return new ActivityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
