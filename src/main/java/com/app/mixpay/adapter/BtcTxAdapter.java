/*
 * Renders a ListView of Bitcoin transactions as seen from the one wallet address given at
 * construction. Each row shows the hash, a formatted time, a Complete or Pending state and a
 * signed BTC amount. A transaction counts as outgoing when any input's previous output belongs to
 * that address; the amount is then the sum of outputs paid to other addresses, and otherwise the
 * sum paid to the address itself. Values are handled in satoshis and divided by 10^8 before
 * formatting. Rows reuse their views through a holder stored in the view's tag.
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
import com.app.mixpay.beans.BTCTXBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;

import java.math.BigDecimal;
import java.util.List;

public class BtcTxAdapter extends BaseAdapter {

    private List<BTCTXBean> txs;
    private Context context;
    private String address;

    public BtcTxAdapter(Context context,String address) {
        this.address = address;
        this.context = context;
    }

    /**
     * The position is ignored; every row is redrawn.
     */
    public void refresh(int position) {
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (txs != null){
            return txs.size();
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
        BtcTxViewHolder txViewHolder;
        // On first use the row is inflated and its views are cached in a holder on the tag; a
        // recycled row gets the holder back instead of searching the layout again.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_btc_trans_detail,null);
            txViewHolder = new BtcTxViewHolder(convertView);
            convertView.setTag(txViewHolder);
        }else{
            txViewHolder = (BtcTxViewHolder) convertView.getTag();
        }
        if(txs != null) {
            BTCTXBean btctxBean = txs.get(position);
            txViewHolder.txHash.setText(btctxBean.getHash());
            txViewHolder.time.setText(DateUtils.formatDateTimeSeconds(btctxBean.getTime()));
            // A positive block height means the transaction is in a block; zero or less is shown
            // as Pending.
            if (btctxBean.getBlock_height() > 0) {
                txViewHolder.state.setText("Complete");
                txViewHolder.state.setTextColor(context.getResources().getColor(R.color.complete_color));
            } else {
                txViewHolder.state.setText("Pending");
                txViewHolder.state.setTextColor(context.getResources().getColor(R.color.pending_color));
            }
            List<BTCTXBean.InputsBean> inputs = btctxBean.getInputs();

            //input里面有自己的地址 说明是转出
            boolean hasInput = false;
            // The scan goes on after a match, and a null input list leaves the transaction counted
            // as incoming.
            for(int i = 0;inputs!=null && i<inputs.size();i++){
                BTCTXBean.InputsBean txInputs = inputs.get(i);
                BTCTXBean.InputsBean.PrevOutBean prevOutBean = txInputs.getPrev_out();
                if(prevOutBean != null){
                    if(TextUtils.equals(address,prevOutBean.getAddr())){
                        hasInput = true;
                    }
                }
            }
            BigDecimal valueOutBig = new BigDecimal(0);
            BigDecimal valueInBig = new BigDecimal(0);
            List<BTCTXBean.OutBean> outBeans = btctxBean.getOut();
            for(int i = 0;i < outBeans.size();i++){
                BTCTXBean.OutBean out = outBeans.get(i);
                long value = out.getValue();
                // Each output lands in exactly one sum: valueInBig for outputs to this address,
                // valueOutBig for all others.
                if(TextUtils.equals(out.getAddr(),address)){
                    valueInBig = valueInBig.add(new BigDecimal(value));
                }else{
                    valueOutBig = valueOutBig.add(new BigDecimal(value));
                }
            }
            // Dividing by a power of ten always terminates, so this divide without a scale cannot
            // fail. For example, 150000000 to another address plus 20000000 back to this one gives
            // 1.5 BTC on a send; the 0.2 BTC change is left out.
            BigDecimal divide = valueOutBig.divide(new BigDecimal(Math.pow(10,8)));
            if(hasInput){
                txViewHolder.icon.setImageResource(R.mipmap.trade_out);
                txViewHolder.amount.setText("- " + CoinUtils.formatEightDecimals(divide.toString()) + " BTC");
            }else{
                txViewHolder.icon.setImageResource(R.mipmap.trade_in);
                // For a receipt only outputs to this address count; 5000 satoshis becomes 0.00005
                // before CoinUtils formats it.
                txViewHolder.amount.setText("+ " + CoinUtils.formatEightDecimals(valueInBig.divide(new BigDecimal(Math.pow(10,8))).toString()) + " BTC");
            }
        }
        return convertView;
    }

    public void setItems(List<BTCTXBean> txs) {
        this.txs = txs;
        notifyDataSetChanged();
    }

    private class BtcTxViewHolder{
        private TextView txHash;
        private TextView time;
        private TextView amount;
        private TextView state;
        private ImageView icon;

        public BtcTxViewHolder(View view) {
            txHash = view.findViewById(R.id.adapter_btc_tx_txId);
            time = view.findViewById(R.id.adapter_btc_tx_time);
            amount = view.findViewById(R.id.adapter_btc_tx_valume);
            state = view.findViewById(R.id.adapter_btc_tx_state);
            icon = view.findViewById(R.id.adapter_btc_tx_icon);
        }
    }
}
