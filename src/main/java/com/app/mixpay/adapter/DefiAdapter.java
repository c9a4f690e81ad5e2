/*
 * Lists DeFi savings products as rows with a logo, name, period and annualized rate. Name and
 * period come from the Chinese fields in Chinese locales and from the English fields otherwise. A
 * tap reports the product's id through an optional ValueCallback set with setListener. The context
 * is taken from the parent when a row is created and reused when binding, for both the locale
 * check and Glide.
 */
package com.app.mixpay.adapter;

import android.content.Context;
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
import com.app.mixpay.utils.LocaleUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * DeFi的存币赚币适配器
 * */
public class DefiAdapter extends RecyclerView.Adapter<DefiAdapter.DefiHolder>{

    /**
     * Set in onCreateViewHolder; LocaleUtils and Glide in onBindViewHolder depend on it.
     */
    private Context context;
    private List<DefiProductBean> products;
    /**
     * Null until setListener is called, and taps are ignored while it is null.
     */
    private ValueCallback listener;

    public DefiAdapter(List<DefiProductBean> products){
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
    public void onBindViewHolder(@NonNull DefiHolder holder, final int position) {
        final DefiProductBean product = products.get(position);
        // The rate is shown as given with a percent sign appended, with no scaling; for example,
        // "5.2" becomes "5.2%".
        holder.rateView.setText(product.getAnnualizedRate()+"%");
        // Only Chinese locales get name and getPeriod; every other locale gets getNameEn and
        // getPeriodEn.
        if(LocaleUtils.isChinese(context)){
            holder.titleView.setText(product.getName());
            holder.daysView.setText(product.getPeriod());
        } else {
            holder.titleView.setText(product.getNameEn());
            holder.daysView.setText(product.getPeriodEn());
        }
        // Glide loads the logo asynchronously into the recycled ImageView and shows the small logo
        // while the request is pending.
        Glide.with(context)
                .load(product.getLogoUrl())
                .placeholder(R.mipmap.mix_small_logo)
                .into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Only the product id is passed on, not the bean.
                    listener.onValue(product.getId());
                }
            }
        });
    }

    @NonNull
    @Override
    public DefiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_defi_defi_item,null);
        return new DefiHolder(view);
    }


    /**
     * Caches the row's four views once per inflated row.
     */
    class DefiHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView titleView;
        private TextView rateView;
        private TextView daysView;

        public DefiHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.adapter_defi_defi_icon);
            titleView = itemView.findViewById(R.id.adapter_defi_defi_title);
            rateView = itemView.findViewById(R.id.adapter_defi_defi_rate);
            daysView = itemView.findViewById(R.id.adapter_defi_defi_days);
        }
    }
}
