/*
 * Shows a list of strings as tappable rows and hands the tapped string to an optional
 * ResultCallback given at construction.
 */
package com.app.mixpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

public class StringChoiceAdapter extends RecyclerView.Adapter<StringChoiceAdapter.StringChoiceHolder> {

    private List<String> items;
    private ResultCallback<Object> listener;

    /**
     * Keeps the caller's list; a null list shows no rows.
     */
    public StringChoiceAdapter(List<String> items,ResultCallback<Object> listener){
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
    public void onBindViewHolder(@NonNull StringChoiceHolder holder, final int position) {
        holder.label.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The string is read from the list at tap time, using the position from the
                    // last bind.
                    listener.onResult(items.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public StringChoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_popup_choose_item,null);
        return new StringChoiceHolder(view);
    }

    /**
     * Holds the label view found once per inflated row.
     */
    class StringChoiceHolder extends RecyclerView.ViewHolder{

        TextView label;
        public StringChoiceHolder(@NonNull View view) {
            super(view);
            label = view.findViewById(R.id.adapter_popup_choose_content);
        }
    }
}
