/*
 * Lists payment types from a list of integer codes, showing an icon and a name for each row. Only
 * code 1 is given content (the Alipay icon and label). A tap calls the ResultCallback with the
 * adapter's context. setTypes replaces the list and redraws all rows.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.listener.ResultCallback;

import java.util.List;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.PaymentTypeViewHolder> {

    class PaymentTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleText;

        public PaymentTypeViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.adapter_choose_wallet_img);
            titleText = itemView.findViewById(R.id.adapter_choose_wallet_title);
        }
    }

    private Context context;
    /**
     * Integer codes, one per row; while the list is null the item count is zero.
     */
    private List<Integer> types;
    private ResultCallback<Object> resultCallback;

    @Override
    public int getItemCount() {
        return (types != null) ? types.size() : 0;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PaymentTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored so binding can read strings and the tap can hand it to the callback.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_choose_wallet, null);
        return new PaymentTypeViewHolder(itemView);
    }

    public void setResultCallback(ResultCallback<Object> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentTypeViewHolder holder, int position) {
        int type = types.get(position);
        // Only code 1 sets the icon and title; any other code leaves the views as inflated or as
        // last bound in a recycled holder.
        if (type == 1) {
            holder.icon.setImageResource(R.mipmap.zfb);
            holder.titleText.setText(context.getString(R.string.alipay));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (resultCallback != null) {
                    // The callback receives the context, not the tapped code or position. A tap
                    // with no callback set is ignored.
                    resultCallback.onResult(context);
                }
            }
        });
    }
}
