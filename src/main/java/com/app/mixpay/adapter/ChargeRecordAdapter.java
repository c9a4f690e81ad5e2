/*
 * Lists charge records with a date, a status, an exchange rate and an amount. Only records with
 * status 1 show figures; every other status shows dashes and an empty status text. setItems
 * replaces the list and redraws every row. The context kept from onCreateViewHolder supplies the
 * Complete string used by setStatusText.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.ChargeBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;

import java.util.List;

public class ChargeRecordAdapter extends RecyclerView.Adapter<ChargeRecordAdapter.ChargeRecordViewHolder> {

    private List<ChargeBean> items;
    private Context context;

    public void setItems(List<ChargeBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ChargeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_charge_record, null);
        return new ChargeRecordViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeRecordViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so binding only happens once items has been set.
        ChargeBean chargeBean = items.get(position);
        holder.time.setText(DateUtils.formatDate(chargeBean.getChargetime()));
        int status = chargeBean.getStatus();
        setStatusText(holder.status,status);
        if(status == 1){
            // The rate reads as currency per source currency, both upper-cased; with currency usd
            // and sourcecurrency cny, the two-decimal grouped figure is followed by USD/CNY.
            holder.rate.setText(CoinUtils.formatGroupedTwoDecimals(chargeBean.getSourcerate()) + " " + chargeBean.getCurrency().toUpperCase() + "/" + chargeBean.getSourcecurrency().toUpperCase());
            holder.amount.setText(CoinUtils.formatGroupedTwoDecimals(chargeBean.getAmount()) + " " + chargeBean.getCurrency().toUpperCase());
        }else{
            // Both cells are reset so that a recycled holder does not keep an earlier record's
            // figures.
            holder.rate.setText("-");
            holder.amount.setText("-");
        }
    }

    /**
     * Only status 1 has a text; any other status clears the cell, so a recycled holder keeps no
     * earlier text.
     */
    private void setStatusText(TextView statusView,int status) {
        if(status == 1){
            statusView.setText(context.getString(R.string.Complete));
        }else{
            statusView.setText("");
        }
    }

    class ChargeRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private TextView status;
        private TextView amount;
        private TextView rate;

        public ChargeRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.adapter_charge_record_time);
            status = itemView.findViewById(R.id.adapter_charge_record_status);
            amount = itemView.findViewById(R.id.adapter_charge_record_amount_value);
            rate = itemView.findViewById(R.id.adapter_charge_record_rate_value);
        }
    }
}
