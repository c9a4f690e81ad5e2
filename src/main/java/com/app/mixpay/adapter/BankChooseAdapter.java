/*
 * Shows a list of BankBean entries in a RecyclerView and hands the tapped bean to the callback
 * given at construction. Each row shows the bank's Chinese or English name, depending on the
 * locale that LocaleUtils reports. setItems replaces the whole list and redraws every row.
 * onCreateViewHolder stores the parent's context, and onBindViewHolder later uses it for the
 * locale check, so binding relies on a holder having been created first.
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
import com.app.mixpay.beans.BankBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.LocaleUtils;

import java.util.List;

public class BankChooseAdapter extends RecyclerView.Adapter<BankChooseAdapter.BankViewHolder>{

    private List<BankBean> items;
    private Context context;
    /**
     * Typed as Object, so a receiver gets the tapped BankBean as an Object and must cast it back.
     */
    private ResultCallback<Object> callback;

    public BankChooseAdapter(ResultCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is first
        // called.
        if(items != null){
            return items.size();
        }
        return 0;
    }

    public void setItems(List<BankBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_bank_choose_item,null);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {

        // Any locale that isChinese does not match falls to the English name.
        if(LocaleUtils.isChinese(context)){
            holder.label.setText(items.get(position).getBankname());
        }else{
            holder.label.setText(items.get(position).getBanknameEn());
        }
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

    class BankViewHolder extends RecyclerView.ViewHolder{

        TextView label;
        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.adapter_popup_choose_content);
        }
    }
}
