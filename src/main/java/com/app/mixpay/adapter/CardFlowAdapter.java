/*
 * Lists card transaction records. Each row shows a type label from CardStatusTexts, a time, a
 * signed amount with its currency and a status label. Tapping a row opens CardFlowDetailActivity
 * for that record. setItems swaps in a new list and redraws every row. The context captured in
 * onCreateViewHolder is used both for the text lookups and for starting the activity.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CardFlowBean;
import com.app.mixpay.ui.CardFlowDetailActivity;
import com.app.mixpay.utils.CardStatusTexts;

import java.util.List;

public class CardFlowAdapter extends RecyclerView.Adapter<CardFlowAdapter.CardFlowViewHolder>{

    private Context context;
    private List<CardFlowBean> items;

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    public void setItems(List<CardFlowBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardFlowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ort_cloud_tx_item,null);
        return new CardFlowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardFlowViewHolder holder, int position) {
        // With no list set, getItemCount already returns 0, so this guard only matters if binding
        // is requested anyway.
        if(items != null){
            CardFlowBean cardFlowBean = items.get(position);
            String typeText = CardStatusTexts.getFlowTypeText(cardFlowBean.getTrans_type(),context);
            holder.address.setText(typeText);
            String trans_local_time = cardFlowBean.getTrans_local_time();
            // Falls back to app_time only when trans_local_time is null or empty.
            if(TextUtils.isEmpty(trans_local_time)){
                holder.time.setText(cardFlowBean.getApp_time());
            }else{
                holder.time.setText(trans_local_time);
            }
            String trans_amount = cardFlowBean.getTrans_amount();
            // Direction depends on the io-type string alone. Exactly "-1" is shown as outgoing
            // with a minus sign; any other value, null included, is shown as incoming.
            if(TextUtils.equals("-1",cardFlowBean.getInt_io_type())){
                holder.icon.setImageResource(R.mipmap.ort_transfer_out);
                // The amount string is shown as received, with no rounding or digit grouping.
                holder.amount.setText("- " + trans_amount + " " + cardFlowBean.getTrans_currency_type());
            }else{
                holder.icon.setImageResource(R.mipmap.ort_transfer_in);
                holder.amount.setText("+ " + trans_amount + " " + cardFlowBean.getTrans_currency_type());
            }
            String transTypeText = CardStatusTexts.getTransTypeText(cardFlowBean.getTrans_status(),context);
            holder.state.setText(transTypeText);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CardFlowDetailActivity.class);
                    // The whole bean is stored under the NEWS_ID key, and the detail activity must
                    // read it back with that same key.
                    intent.putExtra("NEWS_ID",items.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }

    class CardFlowViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView address;
        private TextView amount;
        private TextView time;
        private TextView state;

        public CardFlowViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_ort_cloud_img);
            address = itemView.findViewById(R.id.adapter_ort_cloud_address);
            amount = itemView.findViewById(R.id.adapter_ort_cloud_amount);
            time = itemView.findViewById(R.id.adapter_ort_cloud_time);
            state = itemView.findViewById(R.id.adapter_ort_cloud_state);
        }
    }
}
