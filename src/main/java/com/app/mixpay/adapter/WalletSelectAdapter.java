/*
 * Wallet picker list. Each row shows the coin icon and a title built by CoinUtils.getFillName from
 * the nickname. The row whose nickname equals the name given to the constructor is highlighted by
 * marking its container selected. The tapped bean goes to the callback. Nothing here changes
 * selectedName, so the highlight stays where the constructor put it.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.CoinUtils;

import java.util.List;

public class WalletSelectAdapter extends RecyclerView.Adapter<WalletSelectAdapter.WalletSelectViewHolder> {

    private Context context;
    private ResultCallback<Object> callback;
    private List<PropertyBean> wallets;
    /**
     * Compared exactly with each nickname through TextUtils.equals, where null matches only a null
     * nickname.
     */
    private String selectedName;

    public WalletSelectAdapter(List<PropertyBean> wallets, ResultCallback<Object> callback, String selectedName) {
        this.callback = callback;
        this.wallets = wallets;
        this.selectedName = selectedName;
    }

    @Override
    public int getItemCount() {
        if (wallets != null) {
            return wallets.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull WalletSelectViewHolder holder, int position) {
        final PropertyBean bean = wallets.get(position);
        String nickName = bean.getNickName();
        // The bean's full name only feeds the icon loader; the title comes from getFillName on the
        // nickname.
        String fillName = bean.getFillName();
        //加载当前遍历点的币种icon
        CoinUtils.loadCoinIcon(nickName, fillName, holder.icon);
        //显示币种的全称
        holder.title.setText(CoinUtils.getFillName(nickName));
        //如果币种简称和选中的币种相同，则显示为被选中的货币；否则显示为未被选中的货币
        if (TextUtils.equals(nickName, selectedName)) {
            // Both branches set the state, so a recycled holder cannot carry over the previous
            // row's highlight.
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check, so the callback passed to the constructor has to be non-null.
                callback.onResult(bean);
            }
        });
    }

    @NonNull
    @Override
    public WalletSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Same row layout as the balance chooser, with an extra container lookup used for the
        // highlight.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_choose_wallet, null);
        return new WalletSelectViewHolder(view);
    }

    class WalletSelectViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        /**
         * The layout part whose selected state marks the current wallet.
         */
        private RelativeLayout container;

        public WalletSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_choose_wallet_img);
            title = itemView.findViewById(R.id.adapter_choose_wallet_title);
            container = itemView.findViewById(R.id.adapter_choose_wallet_rl);
        }
    }
}
