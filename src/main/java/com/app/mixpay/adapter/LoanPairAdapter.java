/*
 * Lists loan currency pairs as text rows labelled by getTcurrencyshow and hands the tapped
 * LoanPairBean to the callback given at construction.
 */
package com.app.mixpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.LoanPairBean;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

/**
 * 借币交易对
 * */
public class LoanPairAdapter extends RecyclerView.Adapter<LoanPairAdapter.LoanPairHolder> {

    private List<LoanPairBean> items;
    private ResultCallback<Object> listener;

    /**
     * The click handler calls the listener without a null check, so a non-null callback is
     * required once rows can be tapped.
     */
    public LoanPairAdapter(List<LoanPairBean> items,ResultCallback<Object> listener){
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull LoanPairHolder holder, int position) {
        final LoanPairBean item = items.get(position);
        holder.label.setText(item.getTcurrencyshow());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound bean itself is passed, not its position.
                listener.onResult(item);
            }
        });
    }

    @NonNull
    @Override
    public LoanPairHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the adapter_popup_choose_item row layout that the other single-choice lists use.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_popup_choose_item,null);
        return new LoanPairHolder(view);
    }

    class LoanPairHolder extends RecyclerView.ViewHolder{

        private TextView label;

        public LoanPairHolder(View view){
            super(view);
            label = view.findViewById(R.id.adapter_popup_choose_content);
        }
    }
}
