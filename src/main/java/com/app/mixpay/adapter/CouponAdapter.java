/*
 * Lists discount coupons for CouponActivity, filling each row's title, amount, validity period and
 * collapsible description from a DiscountBean. The use button sends the user back to MainActivity.
 * setDiscounts replaces the list and redraws it. setState switches rows to the expired look and
 * disables the use button. The state is one field shared by all rows, so it describes the whole
 * list rather than a single coupon.
 */
package com.app.mixpay.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.DiscountBean;
import com.app.mixpay.ui.CouponActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.TextFormatter;

import java.math.BigDecimal;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    /**
     * Serves as the inflater context and resource source, and as the activity that launches
     * MainActivity and is finished when a coupon is used.
     */
    private CouponActivity activity;
    /**
     * Any value other than 1, including the default 0, treats the coupons as usable.
     */
    private int state;//1为过期状态
    private List<DiscountBean> discounts;

    public CouponAdapter(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if(discounts != null){
            return discounts.size();
        }
        return 0;
    }

    /**
     * This does not redraw, so rows already on screen keep their look until rebound; set it before
     * setDiscounts for it to apply on the first draw.
     */
    public void setState(int state){
        this.state = state;
    }

    @NonNull
    @Override
    public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_discount_item, null);
        return new CouponHolder(view);
    }

    /**
     * Keeps the caller's list and rebinds every row; a null list shows no rows.
     */
    public void setDiscounts(List<DiscountBean> discounts){
        this.discounts = discounts;
        notifyDataSetChanged();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(@NonNull final CouponHolder holder, int position) {
        if(discounts != null) {
            DiscountBean bean = discounts.get(position);
            // Both validity times are formatted as month and day and fill the two placeholders of
            // the discount_period string.
            String start = DateUtils.formatMonthDay(bean.getValidStartTime());
            String end = DateUtils.formatMonthDay(bean.getValidEndTime());
            holder.detailView.setText(activity.getResources().getString(R.string.discount_period, start, end));
            holder.detailContentView.setText(bean.getDescription());
            // Each bind collapses the description and turns the arrow down, so a recycled row never
            // shows the previous coupon's open details.
            holder.detailContentView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.mipmap.arrow_down);

            // Only the expired case changes the use button and the amount colour here; the fixed
            // colour greys out the amount.
            if(state == 1){
                //过期
                holder.useView.setBackgroundResource(R.drawable.coupon_expired_bg);
                holder.useView.setText(R.string.Expired);
                holder.amountView.setTextColor(0xffd2d8de);
            }

            // Type 0 shows the value followed by a space and the coin code, which is upper-cased
            // before TextFormatter.stripDigits is applied.
            if (bean.getType()== 0) {
                holder.titleView.setText(R.string.new_user_experience);
                holder.amountView.setText(bean.getValue() + " " + TextFormatter.stripDigits(bean.getCoin().toUpperCase()));

            } else if (bean.getType()== 1) {
                holder.titleView.setText(R.string.finance_coupon);
                // The value must be a decimal string, or the BigDecimal constructor throws
                // NumberFormatException.
                BigDecimal valueBig = new BigDecimal(bean.getValue());
                // The value is a fraction shown as a whole percent, with decimals truncated by
                // intValue. For example, "0.05" × 100 = 5 gives "+ 5%", and "0.055" × 100 = 5.5
                // also gives "+ 5%".
                int value = valueBig.multiply(BigDecimal.valueOf(100)).intValue();

                holder.amountView.setText("+ " + value + "%");

            } else {
                // Any other type shows the bean's own name and its raw value.
                holder.titleView.setText(bean.getName());
                holder.amountView.setText(bean.getValue());
            }
        }

        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the current visibility, so each tap flips between collapsed and
                // expanded, and the arrow image follows the state.
                if(holder.detailContentView.getVisibility() == View.VISIBLE){
                    //隐藏
                    holder.detailContentView.setVisibility(View.GONE);
                    holder.arrowView.setImageResource(R.mipmap.arrow_down);
                } else {
                    //显示
                    holder.detailContentView.setVisibility(View.VISIBLE);
                    holder.arrowView.setImageResource(R.mipmap.arrow_up);
                }
            }
        });

        //直接使用
        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(state == 1){
                    //过期直接不响应
                    return;
                }


                // Opens MainActivity with an empty "finance" extra, then finishes the coupon
                // screen so Back does not return to it.
                Intent intent = new Intent(activity,MainActivity.class);
                intent.putExtra("finance","");
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById calls.
     */
    class CouponHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView amountView;
        TextView useView;
        TextView detailView;
        TextView detailContentView;
        ImageView arrowView;
        RelativeLayout detailLayout;
        public CouponHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_discount_title);
            amountView = itemView.findViewById(R.id.adapter_discount_amount);
            useView = itemView.findViewById(R.id.adapter_discount_use);
            detailView = itemView.findViewById(R.id.adapter_discount_detail);
            detailContentView = itemView.findViewById(R.id.adapter_discount_detail_content);
            arrowView = itemView.findViewById(R.id.adapter_discount_arrow);
            detailLayout = itemView.findViewById(R.id.adapter_discount_detail_rl);

        }
    }
}
