/*
 * Lists PayPlanBean payment plans in a RecyclerView, showing the total amount in CNY, the count
 * paid and a one-line summary. Tapping a row opens MyPlanDetailActivity with the plan bean. The
 * Context is taken from the parent in onCreateViewHolder, which runs before any bind of that
 * holder, and onBindViewHolder relies on it for resources and navigation.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.PayPlanBean;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.ui.MyPlanDetailActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.TextFormatter;

import java.util.List;

public class PayPlanAdapter extends RecyclerView.Adapter<PayPlanAdapter.PayPlanViewHolder> {

    private List<PayPlanBean> plans;
    private Context context;

    @Override
    public int getItemCount() {
        return plans != null ? plans.size() : 0;
    }

    public void setPlans(List<PayPlanBean> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PayPlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_my_plan_item, null);
        return new PayPlanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PayPlanViewHolder holder, int position) {
        final PayPlanBean plan = plans.get(position);
        holder.amountText.setText(CoinUtils.formatGroupedTwoDecimals(plan.getTotalamount()) + " CNY");
        // Appending an empty string turns the value into text, so setText receives a CharSequence.
        holder.countText.setText(plan.getTotalpayed() + "");
        Resources resources = context.getResources();
        String accountNum = TextFormatter.maskAccountTail(plan.getAccountno());
        // The summary is concatenated in a fixed order: the day-of-month string with the pay day,
        // the plan type, the bank name, the masked account tail in parentheses after the tail
        // label, the pay label, and then the per-payment amount with two grouped decimals and a
        // yuan suffix.
        String detail = resources.getString(R.string.day_of_month, plan.getPayday()) + plan.getType() + plan.getBankname() +
                "(" + resources.getString(R.string.Number_tail) + accountNum + ")" + resources.getString(R.string.PAY) + CoinUtils.formatGroupedTwoDecimals(plan.getAmount()) + "元";
        holder.detailText.setText(detail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyPlanDetailActivity.class);
                // The whole bean travels in the Intent under BEAN_KEY, which compiles only because
                // PayPlanBean is Serializable or Parcelable.
                intent.putExtra(AppConstants.BEAN_KEY, plan);
                context.startActivity(intent);
            }
        });
    }

    class PayPlanViewHolder extends RecyclerView.ViewHolder {

        private TextView amountText, countText, detailText;

        public PayPlanViewHolder(View v) {
            super(v);
            amountText = v.findViewById(R.id.adapter_my_plan_amount);
            countText = v.findViewById(R.id.adapter_my_plan_count);
            detailText = v.findViewById(R.id.adapter_my_plan_detail);
        }
    }

}
