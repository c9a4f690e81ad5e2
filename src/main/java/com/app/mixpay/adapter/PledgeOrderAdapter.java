/*
 * Lists loan orders. Each row shows the borrowed currency and its icon, the creation date, the
 * borrowed amount, a repayment figure in USD, the time left until the end time, and a status.
 * Tapping a row opens PledgeOrderDetailActivity with that order. The repayment figure is target
 * amount times target rate plus the due amount. Status 1 shows 0 USD in its place and status 3
 * shows a dash. The context stored by onCreateViewHolder feeds the string, colour and activity
 * lookups in onBindViewHolder.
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
import com.app.mixpay.beans.LoanOrderBean;
import com.app.mixpay.ui.PledgeOrderDetailActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.CurrencyUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class PledgeOrderAdapter extends RecyclerView.Adapter<PledgeOrderAdapter.PledgeOrderViewHolder> {

    private List<LoanOrderBean> items;
    private Context context;

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    public void setItems(List<LoanOrderBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PledgeOrderViewHolder holder, int position) {
        LoanOrderBean loanOrderBean = items.get(position);
        // The currency label appears in both the title and the pledged amount.
        String coinName = CurrencyUtils.getCurrencyLabel(loanOrderBean.getTargetcurrency());
        holder.title.setText(context.getString(R.string.Borrow) + " " + coinName);
        holder.time.setText(DateUtils.formatDate(loanOrderBean.getCreatetime()));
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrderBean.getTargetcurrency()),"",holder.icon);
        String mortgageAmount = loanOrderBean.getTargetamount();
        String unit = CurrencyUtils.getCurrencyLabel(loanOrderBean.getTargetcurrency());
        // These BigDecimal parses throw on a null or non-numeric targetamount, targetrate or
        // dueamount. They run for every status, even 1 and 3, whose sum is not shown.
        BigDecimal targetamount = new BigDecimal(mortgageAmount);
        BigDecimal targetrate = new BigDecimal(loanOrderBean.getTargetrate());
        BigDecimal multiply = targetamount.multiply(targetrate);
        BigDecimal dueamount = new BigDecimal(loanOrderBean.getDueamount());
        // Example: targetamount 2, targetrate 30000 and dueamount 150.5 give 2 × 30000 + 150.5 =
        // 60150.5, which is then formatted with grouping and two decimals.
        String repayment = multiply.add(dueamount).toString();
        // The borrowed amount is shown as the raw string, with no formatting.
        holder.pledgeAmount.setText(mortgageAmount + " " +unit);
        if(loanOrderBean.getStatus()==1){
            holder.repaymentAmount.setText("0" + " USD");
        }else if(loanOrderBean.getStatus()==3){
            holder.repaymentAmount.setText(" - ");
        }else{
            holder.repaymentAmount.setText(CoinUtils.formatGroupedTwoDecimals(repayment) + " USD");
        }
        // Orders ending within a week get the failure colour and the rest the normal colour; both
        // branches set it, so a recycled row never keeps the previous colour.
        if(TimeUtils.isWithinWeek(loanOrderBean.getEndtime())){
            holder.repayTime.setTextColor(context.getResources().getColor(R.color.text_state_failure_ly));
        }else{
            holder.repayTime.setTextColor(context.getResources().getColor(R.color.text_color_ly));
        }
        holder.repayTime.setText(TimeUtils.formatRemainingTime(loanOrderBean.getEndtime(),context));
        // The status text is written by TimeUtils into the given view, using the context for its
        // strings.
        TimeUtils.setStatus(holder.status,loanOrderBean.getStatus(),context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PledgeOrderDetailActivity.class);
                // The bean goes into the extra whole, as LoanOrderBean is Serializable.
                intent.putExtra("BEAN",items.get(position));
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public PledgeOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_pledge_order,null);
        return new PledgeOrderViewHolder(view);
    }

    class PledgeOrderViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView title;
        private TextView time;
        private TextView status;
        private TextView pledgeAmount;
        private TextView repayTime;
        private TextView repaymentAmount;


        public PledgeOrderViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_pledge_order_icon);
            title = itemView.findViewById(R.id.adapter_pledge_order_title);
            time = itemView.findViewById(R.id.adapter_pledge_order_time);
            status = itemView.findViewById(R.id.adapter_pledge_order_status);
            pledgeAmount = itemView.findViewById(R.id.adapter_pledge_order_pledge_amount);
            repayTime = itemView.findViewById(R.id.adapter_pledge_order_repay_time);
            repaymentAmount = itemView.findViewById(R.id.adapter_pledge_order_repayment_amount);
        }
    }
}
