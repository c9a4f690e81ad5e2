/*
 * Shows AccountTypeBean entries as single-line text rows and hands the tapped bean to a
 * ResultCallback. The context is captured when a row is created and is read at bind time to choose
 * between the English and the default name. RecyclerView always creates a holder before binding
 * it, so the context is set by the time it is needed.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.AccountTypeBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.LocaleUtils;

import java.util.List;

/**
 * 提币管理提币类型提币类型
 * */
public class AccountTypeAdapter extends RecyclerView.Adapter<AccountTypeAdapter.AccountTypeHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and null until the first row is created;
     * onBindViewHolder passes it to LocaleUtils for the language check.
     */
    private Context context;
    private List<AccountTypeBean> items;
    /**
     * May be null, in which case taps do nothing.
     */
    private ResultCallback<Object> listener;

    public AccountTypeAdapter(List<AccountTypeBean> items,ResultCallback<Object> listener){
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
    public void onBindViewHolder(@NonNull AccountTypeHolder holder, int position) {

        final AccountTypeBean item = items.get(position);
        // Only an exact "EN" from LocaleUtils selects getNameEn; any other value, including null,
        // falls back to getName.
        if(TextUtils.equals("EN", LocaleUtils.getLanguage(context))){
            holder.label.setText(item.getNameEn());
        } else {
            holder.label.setText(item.getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The bound bean itself is passed, not its position, so the caller receives
                    // the item without looking it up.
                    listener.onResult(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public AccountTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_popup_choose_item,null);
        return new AccountTypeHolder(view);
    }

    class AccountTypeHolder extends RecyclerView.ViewHolder{

        TextView label;

        public AccountTypeHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.adapter_popup_choose_content);
        }
    }
}
