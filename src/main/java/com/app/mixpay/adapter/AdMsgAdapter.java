/*
 * Shows a list of AdBean items in a RecyclerView, one row per item with its page name as the
 * title, and opens MsgDetailActivity with the item's URL when a row is tapped. The list starts out
 * null, and rows appear only after setAds supplies one. The Context given to the constructor is
 * used both to inflate rows and to start the detail screen.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.AdBean;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.ui.MsgDetailActivity;

import java.util.List;

public class AdMsgAdapter extends RecyclerView.Adapter<AdMsgAdapter.AdMsgViewHolder> {

    private List<AdBean> ads;
    private Context context;

    public AdMsgAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView binds nothing until setAds is
        // called.
        return ads != null ? ads.size() : 0;
    }

    public void setAds(List<AdBean> ads) {
        // The list is kept by reference and every row is rebound, so later edits to the caller's
        // list show only after another notify call.
        this.ads = ads;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdMsgAdapter.AdMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_msg_list, null);
        return new AdMsgAdapter.AdMsgViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdMsgAdapter.AdMsgViewHolder holder, final int position) {
        if (ads != null) {
            AdBean bean = ads.get(position);
            holder.titleText.setText(bean.getPagename());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MsgDetailActivity.class);
                intent.putExtra(AppConstants.NEWS_ID_KEY, ads.get(position).getUrl());
                context.startActivity(intent);
            }
        });
    }

    class AdMsgViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, timeText;

        public AdMsgViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.adapter_msg_list_title);
            timeText = v.findViewById(R.id.adapter_msg_list_time);
        }

    }

}
