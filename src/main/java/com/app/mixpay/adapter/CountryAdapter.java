/*
 * Shows country names from CountryBean entries as a list to choose from, and passes the tapped
 * bean to the callback given at construction. setItems swaps in a new list and redraws every row.
 */
package com.app.mixpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CountryBean;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder>{

    List<CountryBean> items;
    ResultCallback<CountryBean> callback;

    public CountryAdapter(ResultCallback<CountryBean> callback) {
        this.callback = callback;
    }

    public void setItems(List<CountryBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_popup_choose_item,null);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        CountryBean countryBean = items.get(position);
        String country = countryBean.getCountry();
        holder.label.setText(country);
        // The listener sits on the label, not on the whole row, so only a tap on the text view
        // reports a choice.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is called directly on every tap, so it must be non-null.
                callback.onResult(items.get(position));
            }
        });
    }

    class CountryViewHolder extends RecyclerView.ViewHolder{

        TextView label;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.adapter_popup_choose_content);
        }

    }
}
