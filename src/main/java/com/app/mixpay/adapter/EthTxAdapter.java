/*
 * Shows Ethereum transactions for one wallet address in a ListView. Each row gets the counterparty
 * address, a signed ETH amount, the time, and a Complete or Pending state. Direction is decided by
 * comparing the stored lower-cased address with each transaction's sender. setTransactions swaps
 * in a new list and refreshes the view, and rows are recycled through a holder kept in the view's
 * tag.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.ETHTXBean;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.CoinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class EthTxAdapter extends BaseAdapter {

    private Context context;
    /**
     * Lower-cased once in the constructor, so the address passed in must not be null.
     */
    private String address;
    private List<ETHTXBean> transactions;

    public EthTxAdapter(Context context, String address){
        this.context = context;
        this.address = address.toLowerCase();
    }

    public void setTransactions(List<ETHTXBean> transactions){
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(transactions != null){
            return transactions.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item object, and getItemId returns 0 for every row, so ListView item
        // callbacks receive null and 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EthTxHolder holder = null;
        // A new view gets its holder stored as the tag, and recycled views read it back, so the
        // view lookups run once per view.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_eth_tx,null);
            holder = new EthTxHolder(view);
            view.setTag(holder);
        } else {
            holder = (EthTxHolder) view.getTag();
        }
        if(transactions != null){
            ETHTXBean tx = transactions.get(i);
            String from = tx.getFrom();
            //wei转换ETH
            BigDecimal value = new BigDecimal(tx.getValue()).divide(new BigDecimal(Math.pow(10,18)),8, RoundingMode.HALF_DOWN);
            // TextUtils.equals is an exact match, so only a sender equal to the lower-cased
            // address counts as outgoing; every other transaction is shown as incoming.
            if(TextUtils.equals(address,from)){
                holder.addressView.setText(tx.getTo());
                holder.amountView.setText("-" + CoinUtils.formatEightDecimals(value.toString()) + " ETH");
                holder.iconView.setImageResource(R.mipmap.trade_out);
            } else {
                holder.addressView.setText(tx.getFrom());
                holder.amountView.setText("+" + CoinUtils.formatEightDecimals(value.toString()) + " ETH");
                holder.iconView.setImageResource(R.mipmap.trade_in);
            }
            holder.timeView.setText(DateUtils.formatDateTimeSeconds(tx.getTime()));
            // A block number above zero shows Complete; zero or below shows Pending, each with its
            // own colour.
            if(tx.getBlock_no()>0){
                holder.stateView.setText("Complete");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.complete_color));
            } else {
                holder.stateView.setText("Pending");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.pending_color));
            }
        }
        return view;
    }

    class EthTxHolder{
        private TextView addressView;
        private TextView timeView;
        private TextView amountView;
        private TextView stateView;
        private ImageView iconView;

        public EthTxHolder(View view){
            addressView = view.findViewById(R.id.adapter_eth_tx_address);
            timeView = view.findViewById(R.id.adapter_eth_tx_time);
            amountView = view.findViewById(R.id.adapter_eth_tx_valume);
            stateView = view.findViewById(R.id.adapter_eth_tx_state);
            iconView = view.findViewById(R.id.adapter_eth_tx_icon);
        }
    }
}
