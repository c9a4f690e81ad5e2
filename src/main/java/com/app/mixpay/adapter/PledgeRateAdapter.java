/*
 * Offers a list of pledge ratios to choose from. Each row shows a PledgeRateBean ratio as a whole
 * percentage, and the tapped bean is reported to the callback. The list is fixed at construction
 * and has no setter, so changes to it reach the rows only if the caller notifies the adapter.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.PledgeRateBean;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

public class PledgeRateAdapter extends RecyclerView.Adapter<PledgeRateAdapter.PledgeRateViewHolder> {

    private List<PledgeRateBean> items;
    private Context context;
    private ResultCallback<Object> callback;

    /**
     * The list is stored as given; a null list shows no rows.
     */
    public PledgeRateAdapter(List<PledgeRateBean> items, ResultCallback<Object> callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PledgeRateViewHolder holder, int position) {
        PledgeRateBean pledgeRateBean = items.get(position);
        // The fraction is scaled by 100 and the int cast truncates it toward zero, so 0.75 shows
        // as 75% and 0.655 as 65%.
        int ratio = (int) (pledgeRateBean.getRatio() * 100);
        holder.label.setText(ratio + "%");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback a tap does nothing instead of failing.
                if(callback != null){
                    callback.onResult(items.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public PledgeRateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_popup_choose_item, null);
        return new PledgeRateViewHolder(view);
    }

    class PledgeRateViewHolder extends RecyclerView.ViewHolder{

        private TextView label;

        public PledgeRateViewHolder(@NonNull View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.adapter_popup_choose_content);
        }
    }
}
