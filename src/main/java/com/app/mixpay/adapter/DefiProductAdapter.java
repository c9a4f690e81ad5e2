/*
 * Binds DefiProductBean rows in a RecyclerView. Each row shows a name and period title, up to two
 * tag views, the annualized rate as a percentage and an alternating rate style, and a tap reports
 * the product's id through the ValueCallback. The Context is captured in onCreateViewHolder, which
 * RecyclerView runs for a holder before that holder is bound. onBindViewHolder then uses it to
 * choose between the Chinese and English fields.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.DefiProductBean;
import com.app.mixpay.listener.ValueCallback;
import com.app.mixpay.utils.LocaleUtils;

import java.util.List;

public class DefiProductAdapter extends RecyclerView.Adapter<DefiProductAdapter.DefiProductViewHolder> {

    private List<DefiProductBean> products;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private ValueCallback listener;
    private Context context;

    public DefiProductAdapter(List<DefiProductBean> products) {
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DefiProductViewHolder holder, int position) {
        final DefiProductBean product = products.get(position);
        // LocaleUtils decides the language: Chinese reads getName, getPeriod and getTags, any
        // other locale reads the En variants, and both branches lay out the row the same way.
        if (LocaleUtils.isChinese(context)) {
            holder.titleText.setText(product.getName() + " | " + product.getPeriod());
            // Both tag views are hidden first because holders are recycled; without this, a row
            // with no tags could keep the tags of the row it last showed.
            holder.keywordText1.setVisibility(View.GONE);
            holder.keywordText2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(product.getTags())) {
                // Tags are split on the ideographic comma and only the first two are shown. For
                // example, "A、B、C" fills keyword1 with A and keyword2 with B and drops C, while
                // "A" leaves keyword2 hidden.
                String tags[] = product.getTags().split("、");
                holder.keywordText1.setVisibility(View.VISIBLE);
                holder.keywordText1.setText(tags[0]);
                if (tags.length > 1) {
                    holder.keywordText2.setVisibility(View.VISIBLE);
                    holder.keywordText2.setText(tags[1]);
                }
            }
        } else {
            holder.titleText.setText(product.getNameEn() + " | " + product.getPeriodEn());
            holder.keywordText1.setVisibility(View.GONE);
            holder.keywordText2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(product.getTagsEn())) {
                String tags[] = product.getTagsEn().split("、");
                holder.keywordText1.setVisibility(View.VISIBLE);
                holder.keywordText1.setText(tags[0]);
                if (tags.length > 1) {
                    holder.keywordText2.setVisibility(View.VISIBLE);
                    holder.keywordText2.setText(tags[1]);
                }
            }
        }
        holder.rateText.setText(product.getAnnualizedRate() + "%");
        // Even positions (0, 2, …) get the unselected layout state and one text color, and odd
        // positions get the selected state and the other, giving alternating row styles. Both
        // branches set both values, so recycled holders never keep the previous style.
        if (position % 2 == 0) {
            holder.rateLayout.setSelected(false);
            holder.rateKeyText.setTextColor(0xffd4736f);
        } else {
            holder.rateLayout.setSelected(true);
            holder.rateKeyText.setTextColor(0xff5769c3);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onValue(product.getId());
                }
            }
        });
    }

    @NonNull
    @Override
    public DefiProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_defi_locked_item, null);
        return new DefiProductViewHolder(v);
    }

    class DefiProductViewHolder extends RecyclerView.ViewHolder {

        private TextView rateText, rateKeyText, titleText, keywordText1, keywordText2;
        private RelativeLayout rateLayout;

        public DefiProductViewHolder(@NonNull View v) {
            super(v);
            rateText = v.findViewById(R.id.main_defi_product_locked_rate);
            rateKeyText = v.findViewById(R.id.main_defi_product_locked_rate_key);
            titleText = v.findViewById(R.id.main_defi_product_locked_title);
            keywordText1 = v.findViewById(R.id.main_defi_product_locked_keyword1);
            keywordText2 = v.findViewById(R.id.main_defi_product_locked_keyword2);
            rateLayout = v.findViewById(R.id.main_defi_product_locked_rate_rl);
        }

    }

}
