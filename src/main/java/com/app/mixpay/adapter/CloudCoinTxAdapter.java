/*
 * Lists cloud-wallet transactions in a list view. A caller passes the list through
 * setTransactions, which redraws the list. getView reuses recycled rows through a holder kept in
 * each view's tag. It fills each row with the transaction id, a formatted time, a Pending or
 * Complete label and a signed amount. The amount is followed by the currency text given to the
 * constructor.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CloudTxBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudCoinTxAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setTransactions runs; getCount then reports zero rows, so getView is never asked
     * to bind a row without data.
     */
    private List<CloudTxBean.CloudTransactionBean> transactions;
    /**
     * One formatter serves every row; its pattern keeps only year, month, day, hour and minute, in
     * the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Fixed for the adapter's lifetime and appended after every amount.
     */
    private String currency;

    public CloudCoinTxAdapter(Context context, String currency) {
        this.currency = currency;
        this.context = context;
    }

    /**
     * Stores the caller's list reference as given and asks the attached list view to rebuild its
     * rows from it.
     */
    public void setTransactions(List<CloudTxBean.CloudTransactionBean> transactions) {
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
        CloudTxViewHolder holder;
        // Inflate only when no recycled row is offered; caching the holder in the tag lets later
        // calls skip the five view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cloud_tx_item, null);
            holder = new CloudTxViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CloudTxViewHolder) convertView.getTag();
        }
        if (transactions != null) {
            // The Date constructor reads getTime as milliseconds since the epoch before the shared
            // formatter turns it into text.
            CloudTxBean.CloudTransactionBean txBean = transactions.get(position);
            //显示交易ID
            holder.txIdView.setText(txBean.getTx());
            //显示交易时间
            holder.timeView.setText(sdf.format(new Date(txBean.getTime())));
            //判断时没完成还是已完成,0:未完成,1已完成
            //未完成显示Pending,已完成显示Complete
            if (txBean.getStatus() == 0) {
                //显示Pending
                holder.stateView.setText("Pending");
                //设置Pending32位的颜色值:0xFFF5B300
                holder.stateView.setTextColor(0xFFF5B300);
            } else {
                // Any status other than 0, not only 1, lands here and is shown as Complete.
                holder.stateView.setTextColor(0xFF00B75A);
                //显示Complete
                holder.stateView.setText("Complete");
            }

            //显示交易金额
            String value = txBean.getValue();
            //判断是转入转出交易，0：转入 1：转出
            if (txBean.getType() == 1) {
                // Type 1 is outgoing; every other type, 0 included, is shown as incoming. For
                // example, value "1.5" with currency "USDT" renders "- 1.5  USDT".
                holder.amountView.setText("- " + value + "  " + currency);
                //加载转出图片
                holder.typeIcon.setImageResource(R.mipmap.trade_out);
            } else {
                // The incoming prefix has two spaces after the plus sign, while the outgoing one
                // has one.
                holder.amountView.setText("+  " + value + "  " + currency);
                //加载转入图片
                holder.typeIcon.setImageResource(R.mipmap.trade_in);
            }
        }

        return convertView;
    }

    /**
     * Holds one row's five child views, so rebinding a recycled row needs no further lookups.
     */
    private class CloudTxViewHolder {
        //交易ID
        private TextView txIdView;
        //交易金额
        private TextView amountView;
        //交易时间
        private TextView timeView;
        //交易状态
        private TextView stateView;
        //交易类型图标(交易转入和交易转出)
        private ImageView typeIcon;

        public CloudTxViewHolder(View convertView) {
            txIdView = convertView.findViewById(R.id.adapter_cloud_tx_txid);
            amountView = convertView.findViewById(R.id.adapter_cloud_tx_amount);
            timeView = convertView.findViewById(R.id.adapter_cloud_tx_time);
            stateView = convertView.findViewById(R.id.adapter_cloud_tx_state);
            typeIcon = convertView.findViewById(R.id.adapter_cloud_tx_type);
        }
    }
}
