/*
 * Lists DeFi products that are currently earning. Each row shows the bought coin's code,
 * annualized rate and logo, and the rate is coloured by coin for USDT, BTC, ETH and USDC. A tap
 * reports the product id through an optional ValueCallback set with setListener. The context comes
 * from onCreateViewHolder and is needed by onBindViewHolder for colours and Glide, so rows must be
 * created before they are bound.
 */
package com.app.mixpay.adapter;

import android.content.Context;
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
import com.app.mixpay.beans.DefiProductBean;
import com.app.mixpay.listener.ValueCallback;
import com.app.mixpay.utils.TextFormatter;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * DeFi的生息中适配器
 * */
public class DefiCurrentAdapter extends RecyclerView.Adapter<DefiCurrentAdapter.DefiCurrentHolder>{

    /**
     * Captured from the parent when rows are created; binding reads colour resources and loads
     * images through it.
     */
    private Context context;
    private List<DefiProductBean> products;
    /**
     * Null until setListener is called, and taps do nothing while it is null.
     */
    private ValueCallback listener;

    public DefiCurrentAdapter(List<DefiProductBean> products){
        this.products = products;
    }

    @Override
    public int getItemCount() {
        if(products != null){
            return products.size();
        }
        return 0;
    }

    public void setListener(ValueCallback listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DefiCurrentHolder holder, final int position) {
        final DefiProductBean product = products.get(position);
        // Upper-casing happens after stripDigits, so the colour checks below compare against
        // upper-case names such as "USDT".
        String currency = TextFormatter.stripDigits(product.getBuyCoin()).toUpperCase();
        holder.titleView.setText(currency);
        // The rate is displayed unscaled with "%" appended, so "3.5" shows "3.5%".
        holder.rateView.setText(product.getAnnualizedRate()+"%");
        Resources resources = context.getResources();
        // Any other currency gets the layout's colour, so a recycled view keeps no colour from its
        // previous coin.
        if(TextUtils.equals("USDT",currency)){
            holder.rateView.setTextColor(resources.getColor(R.color.text_color_green_ly));
        } else if(TextUtils.equals("BTC",currency)){
            holder.rateView.setTextColor(resources.getColor(R.color.text_color_yellow_ly));
        } else if(TextUtils.equals("ETH",currency)){
            holder.rateView.setTextColor(resources.getColor(R.color.text_color_block_ly));
        } else if(TextUtils.equals("USDC",currency)){
            holder.rateView.setTextColor(resources.getColor(R.color.text_color_blue_ly));
        } else {
            holder.rateView.setTextColor(0xff222222);
        }
        // Calling into on a recycled ImageView makes Glide cancel that view's earlier request
        // first, so a late image for another coin does not land here; no placeholder is set.
        Glide.with(context).load(product.getLogoUrl()).into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Only the id is reported, not the bean.
                    listener.onValue(product.getId());
                }
            }
        });
    }

    @NonNull
    @Override
    public DefiCurrentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_defi_current_item,null);
        return new DefiCurrentHolder(view);
    }


    /**
     * Caches title, rate and icon views once per inflated row.
     */
    class DefiCurrentHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView rateView;
        private ImageView iconView;

        public DefiCurrentHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_defi_current_title);
            rateView = itemView.findViewById(R.id.adapter_defi_current_rate);
            iconView = itemView.findViewById(R.id.adapter_defi_current_icon);
        }
    }
}
