/*
 * Shows OTC order history rows with title, currency icon, amount, total, rate, time and status.
 * Each order is laid out one of three ways: activity id 4 as an exchange, otherwise direction 0 as
 * a sale, and any other direction as a purchase. Currency names and icons come from CurrencyUtils
 * for the numeric currency codes, and status text comes from CurrencyUtils.setOrderStatus. The
 * context comes from onCreateViewHolder, and a tap opens OTCHistoryDetailActivity with the bound
 * order under "BEAN".
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.OTCOrderBean;
import com.app.mixpay.ui.OTCHistoryDetailActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.CurrencyUtils;
import com.app.mixpay.utils.DateUtils;

import java.util.List;

public class OTCHistoryAdapter extends RecyclerView.Adapter<OTCHistoryAdapter.OTCHistoryViewHolder> {

    private Context context;
    /**
     * Set only through setOrders; while it is null the item count is zero, so onBindViewHolder
     * never reads it.
     */
    private List<OTCOrderBean> orders;

    class OTCHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView stateText;
        private TextView priceValueText;
        private TextView amountValueText;
        private TextView priceVolumeValueText;
        private ImageView icon;


        public OTCHistoryViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.adapter_otc_history_icon);
            titleText = itemView.findViewById(R.id.adapter_otc_history_title);
            timeText = itemView.findViewById(R.id.adapter_otc_history_time);
            stateText = itemView.findViewById(R.id.adapter_otc_history_state);
            priceValueText = itemView.findViewById(R.id.adapter_otc_history_price_value);
            amountValueText = itemView.findViewById(R.id.adapter_otc_history_amount_value);
            priceVolumeValueText = itemView.findViewById(R.id.adapter_otc_history_price_volume_value);
        }
    }

    @Override
    public int getItemCount() {
        return (orders != null) ? orders.size() : 0;
    }

    public void setOrders(List<OTCOrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OTCHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_otc_history_item, null);
        return new OTCHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OTCHistoryViewHolder holder, int position) {

        // The position is below getItemCount, so the list is non-null here.
        OTCOrderBean order = orders.get(position);

        String title;
        int targetCurrency = order.getTargetcurrency();
        int sourceCurrency = order.getSourcecurrency();
        // Activity id 4 is checked before direction, so an exchange order is shown as an exchange
        // whatever its direction.
        if (order.getActivityid() == 4) {
            // For an exchange, the amount is in the target currency and the total in the source
            // currency. The rate reads "source per target", for example "7 CNY/USDT" if the
            // currency names are CNY and USDT.
            String targetCurrencyName = CurrencyUtils.getCurrencyName(targetCurrency);
            CurrencyUtils.setCurrencyIcon(targetCurrency, holder.icon);
            holder.amountValueText.setText(order.getTargetamount() + " " + targetCurrencyName);
            holder.priceVolumeValueText.setText(CoinUtils.formatOptionalDecimals(order.getSourceamount()) + " " + CurrencyUtils.getCurrencyName(sourceCurrency));
            holder.priceValueText.setText(order.getRate() + " " + CurrencyUtils.getCurrencyName(sourceCurrency)
                    + "/" + targetCurrencyName);
            title = context.getString(R.string.Exchange) + " " + targetCurrencyName;

        } else if (order.getDirection() == 0) {

            String currencyName = CurrencyUtils.getCurrencyName(sourceCurrency);
            title = context.getString(R.string.Sale_out) + " " + currencyName;
            CurrencyUtils.setCurrencyIcon(sourceCurrency, holder.icon);

            holder.amountValueText.setText(order.getSourceamount() + " " + currencyName);
            holder.priceVolumeValueText.setText("\u00A5" + CoinUtils.formatOptionalDecimals(order.getTargetamount()));
            holder.priceValueText.setText("\u00A5" + order.getRate() + "/"
                    + currencyName);
        } else {
            // Purchases name the coin by the target currency.
            String currencyName = CurrencyUtils.getCurrencyName(targetCurrency);
            title = context.getString(R.string.Purchase) + " " + currencyName;
            CurrencyUtils.setCurrencyIcon(targetCurrency, holder.icon);

            // A purchase shows the target amount in the coin, and the source amount is the yuan
            // total.
            holder.amountValueText.setText(order.getTargetamount() + " " + currencyName);
            holder.priceVolumeValueText.setText("\u00A5" + CoinUtils.formatOptionalDecimals(order.getSourceamount()));
            holder.priceValueText.setText("\u00A5" + order.getRate() + "/"
                    + currencyName);
        }

        // Each of the three branches assigns title, so it is always set by here.
        holder.titleText.setText(title);
        holder.timeText.setText(DateUtils.formatDateTime(order.getCreatetime()));


        // Status wording and colour are left to CurrencyUtils for this order's status code.
        CurrencyUtils.setOrderStatus(order.getStatus(), context, holder.stateText);

        // The listener keeps the order object bound here, so a tap opens the order the row was
        // showing when it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //账单详情界面
                Intent detailIntent = new Intent(context, OTCHistoryDetailActivity.class);
                detailIntent.putExtra("BEAN", order);
                context.startActivity(detailIntent);
            }
        });
    }

}
