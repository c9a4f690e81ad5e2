/*
 * Lists on-chain USDT transactions for one address in a list view. Each row shows the txid and the
 * time. A transaction with a block height is Complete, and one without is Pending. Direction and
 * amount come from checking inputs and outputs against the address given to the constructor. If
 * any input comes from it, the row is outgoing and shows the sum of outputs to other addresses;
 * otherwise it shows the sum of outputs to that address.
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
import com.app.mixpay.beans.USDTTXBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;

import java.math.BigDecimal;
import java.util.List;

public class UsdtTxAdapter extends BaseAdapter {

    private Context context;
    private List<USDTTXBean.DataBean.TxsBean> transactions;
    /**
     * The wallet's own address, compared exactly against every input and output address.
     */
    private String address;

    public UsdtTxAdapter(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    public void setTransactions(List<USDTTXBean.DataBean.TxsBean> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (transactions != null) {
            return transactions.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsdtTxViewHolder holder;
        if (convertView == null) {
            // Reuses the BTC transaction row layout; the holder is cached in the tag so recycled
            // rows skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_btc_trans_detail, null);
            holder = new UsdtTxViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UsdtTxViewHolder) convertView.getTag();
        }
        if (transactions != null) {
            USDTTXBean.DataBean.TxsBean txsBean = transactions.get(position);
            holder.txIdView.setText(txsBean.getTxid());
            holder.timeView.setText(DateUtils.formatDateTimeSeconds(txsBean.getTime()));

            //判断交易是否完成
            if (txsBean.getHeight() != null) {
                holder.stateView.setText("Complete");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.complete_color));
            } else {
                holder.stateView.setText("Pending");
                holder.stateView.setTextColor(context.getResources().getColor(R.color.pending_color));
            }
            //交易金额
            //判断是入账还是出账
            List<USDTTXBean.DataBean.TxsBean.InputsBean> inputs = txsBean.getInputs();
            boolean isOut = false;
            // A null inputs list leaves isOut false, so the row is shown as incoming. Scanning on
            // after a match changes nothing.
            for (int i = 0; inputs != null && i < inputs.size(); i++) {
                USDTTXBean.DataBean.TxsBean.InputsBean inputsBean = inputs.get(i);
                //如果输入地址中包含当前账户的地址,说明是转账
                String fromAddress = inputsBean.getAddress();
                if (TextUtils.equals(address, fromAddress)) {
                    isOut = true;
                }
            }

            //只有转账的时候才计算转账金额
            BigDecimal transferValue = new BigDecimal(0);
            //不论是转账还是入账都要计算出自己的余额
            BigDecimal myValue = new BigDecimal(0);

            List<USDTTXBean.DataBean.TxsBean.OutputsBean> outputs = txsBean.getOutputs();
            for (int i = 0; i < outputs.size(); i++) {
                USDTTXBean.DataBean.TxsBean.OutputsBean outputsBean = outputs.get(i);
                // Each value must be a decimal string, because new BigDecimal throws on null or
                // non-numeric text.
                String value = outputsBean.getValue();
                //判断是否是自己的入账
                String toAddress = outputsBean.getAddress();
                // Outputs to the own address add to myValue and all others to transferValue. For
                // example, an outgoing transaction paying 10 to another address and 2.5 back to
                // itself shows "- " plus the formatted 10 and " USDT".
                if (TextUtils.equals(toAddress, address)) {
                    myValue = myValue.add(new BigDecimal(value));
                } else {
                    transferValue = transferValue.add(new BigDecimal(value));
                }
            }
            if (isOut) {
                holder.typeIcon.setImageResource(R.mipmap.trade_out);
                holder.amountView.setText("- " + CoinUtils.formatEightDecimals(transferValue.toString()) +
                        " " + "USDT");
            } else {
                holder.typeIcon.setImageResource(R.mipmap.trade_in);
                holder.amountView.setText("+ " + CoinUtils.formatEightDecimals(myValue.toString()) +
                        " " + "USDT");
            }
        }
        return convertView;
    }

    /**
     * Caches the row's five views under the BTC layout's ids.
     */
    private class UsdtTxViewHolder {
        private TextView txIdView;
        private TextView timeView;
        private TextView amountView;
        private TextView stateView;
        private ImageView typeIcon;

        public UsdtTxViewHolder(View convertView) {
            txIdView = convertView.findViewById(R.id.adapter_btc_tx_txId);
            timeView = convertView.findViewById(R.id.adapter_btc_tx_time);
            amountView = convertView.findViewById(R.id.adapter_btc_tx_valume);
            stateView = convertView.findViewById(R.id.adapter_btc_tx_state);
            typeIcon = convertView.findViewById(R.id.adapter_btc_tx_icon);
        }
    }
}
