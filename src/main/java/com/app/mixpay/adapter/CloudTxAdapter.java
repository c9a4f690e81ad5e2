/*
 * Lists cloud wallet transactions, showing each one's time, a counterpart or label line, a signed
 * amount with coin name, and a coloured status. The category string decides how the label and
 * status are filled in: "1" transfers, "2" on-chain entries, "5" OTC, "6" cloud titles, and any
 * other value a localized description from the bean. setTransactions replaces the list, and the
 * context captured in onCreateViewHolder is shared by binding and the click handler. A tap opens
 * TransferSuccessActivity for categories "1" and "2" and ORTTXDetailActivity for all others,
 * passing the bean under "BEAN".
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CloudTxBean;
import com.app.mixpay.ui.ORTTXDetailActivity;
import com.app.mixpay.ui.TransferSuccessActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.LocaleUtils;

import java.util.List;

public class CloudTxAdapter extends RecyclerView.Adapter<CloudTxAdapter.CloudTxViewHolder> {

    private Context context;
    /**
     * Holds the rows shown, in order; it stays null until setTransactions is first called.
     */
    private List<CloudTxBean.CloudTransactionBean> transactions;

    class CloudTxViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView addressText;
        private TextView amountText;
        private TextView stateText;
        private ImageView icon;


        public CloudTxViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_ort_cloud_img);
            addressText = itemView.findViewById(R.id.adapter_ort_cloud_address);
            amountText = itemView.findViewById(R.id.adapter_ort_cloud_amount);
            timeText = itemView.findViewById(R.id.adapter_ort_cloud_time);
            stateText = itemView.findViewById(R.id.adapter_ort_cloud_state);
        }
    }

    @Override
    public int getItemCount() {
        return (transactions != null) ? transactions.size() : 0;
    }

    public void setTransactions(List<CloudTxBean.CloudTransactionBean> transactions) {
        this.transactions = transactions;
        // The whole list is replaced and every row is redrawn.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CloudTxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored so bindTransactionView can read resources and the click handler can start
        // activities; it is set before any row is bound.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ort_cloud_tx_item, null);
        return new CloudTxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final CloudTxViewHolder holder, final int position) {
        // The null check skips binding, but the click handler below is still attached.
        if (transactions != null) {
            CloudTxBean.CloudTransactionBean bean = transactions.get(position);
            holder.timeText.setText(DateUtils.formatDateTime(bean.getTime()));
            bindTransactionView(holder, bean);
        }

        // The bean is looked up again by the captured position when the row is tapped, so the tap
        // reads the list as it is at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CloudTxBean.CloudTransactionBean bean = transactions.get(position);

                // Categories "1" and "2" open the transfer result screen; every other category
                // opens the bill detail screen.
                if (TextUtils.equals("1", bean.getCategory()) || TextUtils.equals("2", bean.getCategory())) {
                    Intent txDetailIntent = new Intent(context, TransferSuccessActivity.class);
                    txDetailIntent.putExtra("BEAN", bean);
                    context.startActivity(txDetailIntent);
                } else {
                    //账单详情界面
                    Intent detailIntent = new Intent(context, ORTTXDetailActivity.class);
                    detailIntent.putExtra("BEAN", bean);
                    context.startActivity(detailIntent);
                }
            }
        });
    }

    /**
     * Fills in the label line and status from the category, then sets the direction icon and the
     * signed amount. Every branch sets the status text and colour, so a recycled holder never
     * keeps the previous row's status.
     */
    private void bindTransactionView(CloudTxViewHolder holder, CloudTxBean.CloudTransactionBean bean) {

        Resources resources = context.getResources();

        String category = bean.getCategory();
        if (TextUtils.equals("1", category)) {

            // Within category "1", type 1 shows the counterpart address, and any other type shows
            // the "Receive" label.
            if (bean.getType() == 1) {
                holder.addressText.setText(bean.getAddress());
            } else {
                holder.addressText.setText(resources.getString(R.string.Receive));
            }

            // Status 0 is shown as processing in the pending colour, and any other status as
            // complete.
            if (bean.getStatus() == 0) {
                holder.stateText.setText(context.getString(R.string.Processing));
                holder.stateText.setTextColor(resources.getColor(R.color.pending_color));
            } else {
                holder.stateText.setText(context.getString(R.string.Complete));
                holder.stateText.setTextColor(resources.getColor(R.color.complete_color));
            }
        } else if (TextUtils.equals("2", category)) {
            // Category "2" shows the transaction string as its label.
            holder.addressText.setText(bean.getTx());

            if (bean.getStatus() == 0) {
                holder.stateText.setText(context.getString(R.string.Processing));
                holder.stateText.setTextColor(resources.getColor(R.color.pending_color));
            } else {
                holder.stateText.setText(context.getString(R.string.Complete));
                holder.stateText.setTextColor(resources.getColor(R.color.complete_color));
            }
        } else if (TextUtils.equals("5", category)) {
            // Category "5" starts as Complete and is then overridden: status 0 gives Processing, 3
            // gives Canceled in the pending colour, and 6 gives chain-transfer-completed. Any
            // other status stays Complete.
            holder.addressText.setText("OTC");
            holder.stateText.setText(context.getString(R.string.Complete));
            holder.stateText.setTextColor(resources.getColor(R.color.complete_color));

            if (bean.getStatus() == 0) {
                holder.stateText.setText(context.getString(R.string.Processing));
                holder.stateText.setTextColor(resources.getColor(R.color.pending_color));
            }

            if (bean.getStatus() == 3) {
                holder.stateText.setText(context.getString(R.string.Canceled));
                holder.stateText.setTextColor(resources.getColor(R.color.pending_color));
            }

            if (bean.getStatus() == 6) {
                holder.stateText.setText(context.getString(R.string.Chain_transfer_completed));
                holder.stateText.setTextColor(resources.getColor(R.color.complete_color));
            }
        } else if (TextUtils.equals("6", category)) {
            // Category "6" picks one of four titles from type and status: type 0 with status 0
            // gives title one, type 0 with another status gives three, another type with status 0
            // gives two, and the rest give four. The status is always Complete.
            int status = bean.getStatus();
            if (bean.getType() == 0) {
                if (status == 0) {
                    holder.addressText.setText(resources.getString(R.string.Cloud_tx_title_one));
                } else {
                    holder.addressText.setText(resources.getString(R.string.Cloud_tx_title_three));
                }
            } else {
                if (status == 0) {
                    holder.addressText.setText(resources.getString(R.string.Cloud_tx_title_two));
                } else {
                    holder.addressText.setText(resources.getString(R.string.Cloud_tx_title_four));
                }
            }

            holder.stateText.setText(context.getString(R.string.Complete));
            holder.stateText.setTextColor(resources.getColor(R.color.complete_color));

        } else {

            // Other categories use the same processing/complete rule as "1" and "2".
            if (bean.getStatus() == 0) {
                holder.stateText.setText(context.getString(R.string.Processing));
                holder.stateText.setTextColor(resources.getColor(R.color.pending_color));
            } else {
                holder.stateText.setText(context.getString(R.string.Complete));
                holder.stateText.setTextColor(resources.getColor(R.color.complete_color));
            }

            // The label is the bean's Chinese description when the locale is Chinese, and its
            // default description otherwise.
            if (LocaleUtils.isChinese(context)) {
                holder.addressText.setText(bean.getCategoryDescCn());
            } else {
                holder.addressText.setText(bean.getCategoryDesc());
            }
        }

        StringBuilder symbolBuilder = new StringBuilder();
        //转账进来
        if (bean.getType() == 0) {
            holder.icon.setImageResource(R.mipmap.ort_transfer_in);
            symbolBuilder.append("+ ");
        } else {
            holder.icon.setImageResource(R.mipmap.ort_transfer_out);
            symbolBuilder.append("- ");
        }
        // Any exception while building the amount is swallowed, and amountText is not set for this
        // row.
        try {

            // The digits 2 and 3 are stripped from the coin name before upper-casing, so "usdt2"
            // shows as "USDT"; a transaction without a coin shows its amount alone.
            String coinName = TextUtils.isEmpty(bean.getCoin()) ? "" : bean.getCoin().replace("2", "").replace("3", "").toUpperCase();
            // For example, type 1 with coin "usdt2" gives "- " followed by the value from
            // CoinUtils.formatEightDecimals, a space and "USDT".
            symbolBuilder.append(CoinUtils.formatEightDecimals(bean.getValue()))
                    .append(" ").append(coinName);

            holder.amountText.setText(symbolBuilder.toString());
        } catch (Exception ignored) {
        }
    }


    /**
     * Maps category codes "3", "4" and "7" through "19" to string resources; any other code,
     * including "1", "2", "5" and "6", is returned as it was given.
     */
    private String getCategoryLabel(String category, Resources resources) {
        if (TextUtils.equals("3", category)) {
            return resources.getString(R.string.Buy_card);
        } else if (TextUtils.equals("4", category)) {
            return resources.getString(R.string.Wallet_to_card);
        } else if (TextUtils.equals("7", category)) {
            return resources.getString(R.string.Scan_to_transfer);
        } else if (TextUtils.equals("8", category)) {
            return resources.getString(R.string.Pay_bill_proxy);
        } else if (TextUtils.equals("9", category)) {
            return resources.getString(R.string.Active_reword);
        } else if (TextUtils.equals("10", category)) {
            return resources.getString(R.string.defi_buyin);
        } else if (TextUtils.equals("11", category)) {
            return resources.getString(R.string.defi_saleOut);
        } else if (TextUtils.equals("12", category)) {
            return resources.getString(R.string.defi_interest);
        } else if (TextUtils.equals("13", category)) {
            return resources.getString(R.string.Exchange);
        } else if (TextUtils.equals("14", category)) {
            return resources.getString(R.string.Purchase_currency_financial);
        } else if (TextUtils.equals("15", category)) {
            return resources.getString(R.string.Sale_currency_financial);
        } else if (TextUtils.equals("16", category)) {
            return resources.getString(R.string.Interest_currency_financial);
        } else if (TextUtils.equals("17", category)) {
            return resources.getString(R.string.Purchase_regular_financial);
        } else if (TextUtils.equals("18", category)) {
            return resources.getString(R.string.Sale_regular_financial);
        } else if (TextUtils.equals("19", category)) {
            return resources.getString(R.string.Interest_regular_financial);
        }

        return category;
    }

}
