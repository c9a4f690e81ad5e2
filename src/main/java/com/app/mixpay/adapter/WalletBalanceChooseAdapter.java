/*
 * Shows a tappable list of wallets, each with its coin icon and a line of full name, amount and
 * short name. The tapped PropertyBean goes to the callback. The list and the callback are fixed by
 * the constructor; the Context is taken from the parent in onCreateViewHolder.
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
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.TextFormatter;

import java.math.BigDecimal;
import java.util.List;

public class WalletBalanceChooseAdapter extends RecyclerView.Adapter<WalletBalanceChooseAdapter.WalletViewHolder> {

    /**
     * Null until the first onCreateViewHolder call, and used only for inflating rows.
     */
    private Context context;
    /**
     * Called on every row tap without a null check, so it has to be non-null.
     */
    private ResultCallback<Object> callback;
    private List<PropertyBean> wallets;

    public WalletBalanceChooseAdapter(List<PropertyBean> wallets, ResultCallback<Object> callback) {
        this.callback = callback;
        this.wallets = wallets;
    }

    @Override
    public int getItemCount() {
        if (wallets != null) {
            return wallets.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int position) {
        final PropertyBean bean = wallets.get(position);
        // A null amount leaves a gap in the title: full name "Coin" and nickname "ABC" give "Coin
        // -  ABC", but "Coin - 1.5 ABC" when the amount is 1.5. The short name is the nickname
        // after stripDigits.
        String nickName = bean.getNickName();
        String fillName = bean.getFillName();
        //加载当前遍历项的币种图标
        CoinUtils.loadCoinIcon(nickName, fillName, holder.icon);

        //币种简称
        String shortName = TextFormatter.stripDigits(bean.getNickName());
        //币的数量
        BigDecimal amount = bean.getAmount();
        //如果当前货币的数量为null，则将其数量设置为空字符串
        String amountStr = amount != null ? amount.toString() : "";
        //将币种全称、币的数量、币种简写拼接成一串文字，标识不同币种
        String total = bean.getFillName() + " - " + amountStr + " " + shortName;
        //显示币种全称、币的数量、币种简写
        holder.title.setText(total);
        // The listener captures the bean bound to this row, and the callback receives that same
        // object.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(bean);
            }
        });
    }

    @NonNull
    @Override
    public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_choose_wallet, null);
        return new WalletViewHolder(view);
    }

    /**
     * Holds one row's icon and title views.
     */
    class WalletViewHolder extends RecyclerView.ViewHolder {

        //添加一个币种的图标
        private ImageView icon;
        //币种介绍 例：Bitcoin - (数量) BTC
        private TextView title;

        public WalletViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_choose_wallet_img);
            title = itemView.findViewById(R.id.adapter_choose_wallet_title);
        }
    }
}
