/*
 * Shows cloud-wallet balances in a RecyclerView, with one extra footer row after the last wallet.
 * getItemCount and getItemViewType agree on the layout: the position equal to the list size is
 * type 2 (footer) and every other position is type 1 (wallet). setWallets reloads the hide-balance
 * flag from the "CLOUD_EYE" preference before storing the list. setBalanceHidden changes that flag
 * later, and both calls rebind all rows. Tapping a wallet row opens the history screen with that
 * wallet in the "BEAN" extra.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.R;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.ui.CloudHistoryActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.TextFormatter;

import java.math.BigDecimal;
import java.util.List;

public class CloudWalletAdapter extends RecyclerView.Adapter<CloudWalletAdapter.CloudCoinViewHolder> {

    private Context context;
    private List<PropertyBean> wallets;
    private String currency;//计价单位
    /**
     * Starts false and is read again from preferences on every setWallets call, which replaces any
     * value set earlier through setBalanceHidden.
     */
    private boolean balanceHidden; //余额是否显示  默认显示

    public CloudWalletAdapter(Context context, String currency) {
        this.context = context;
        this.currency = currency;
    }

    @Override
    public int getItemCount() {
        if (wallets != null) {
            // The +1 is the footer. With no list there is no footer either, so the count is 0
            // rather than 1. For example, 3 wallets give 4 rows: positions 0 to 2 are wallets and
            // 3 is the footer.
            return wallets.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer detection depends on the position being exactly the list size, the last slot
        // counted by getItemCount.
        if ((wallets != null) && (position == wallets.size())) {
            return 2;
        }
        return 1;
    }

    public void setBalanceHidden(boolean balanceHidden) {
        this.balanceHidden = balanceHidden;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CloudCoinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //判断布局展示的类型并根据布局类型，返回相应的布局
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_coin_list, null);
            return new CloudCoinViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.cloud_wallet_footer, null);
            return new CloudCoinViewHolder(view);
        }

        // Reached only for a type other than 1 or 2, which getItemViewType never returns.
        return null;
    }

    public void setWallets(List<PropertyBean> wallets) {
        this.balanceHidden = PrefsHelper.getInstance().getBoolean("CLOUD_EYE");
        this.wallets = wallets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CloudCoinViewHolder holder, int position) {
        // The same as position < size, so wallet rows bind here and the footer goes to the else
        // branch. The list is non-null here because getItemCount is 0 without one.
        if (position <= (wallets.size() - 1)) {
            final PropertyBean bean = wallets.get(position);
            String nickName = bean.getNickName();

            //显示币种简称
            holder.shortName.setText(bean.getFillName());

            //加载当前遍历的币种图标
            CoinUtils.loadCoinIcon(bean.getNickName(), bean.getFillName(), holder.icon);

            //判断用户是否需要隐藏钱包的数量额度
            if (balanceHidden) {
                //显示**** ****(以星号遮掩)
                holder.amount.setText("****");
                holder.volume.setText("****");
            } else {
                //当前钱包的数量
                BigDecimal amount = bean.getAmount();
                // A missing amount is shown as zero instead of leaving the field blank.
                if (amount == null) {
                    amount = BigDecimal.valueOf(0);
                }
                //显示当前钱包格式化后的数量
                String trimName = TextFormatter.stripDigits(nickName);
                // The nickname after stripDigits is passed to formatAmount together with the
                // amount's plain decimal text.
                holder.amount.setText(CoinUtils.formatAmount(amount.toString(), trimName));

                String volume = bean.getVolume();
                // A null or empty volume falls back to "0", so the line always shows the currency,
                // a space and a formatted number.
                if (TextUtils.isEmpty(volume)) {
                    volume = "0";
                }
                holder.volume.setText(currency + " " + CoinUtils.formatGroupedTwoDecimals(volume));
            }
        } else {
            //判断语言
            if (!LocaleUtils.isChinese(context)) {
                ImageView imageView = holder.itemView.findViewById(R.id.cloud_footer_img);
                imageView.setImageResource(R.mipmap.cloud_bottom_en);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked again at click time so that taps on the footer do nothing.
                if (getItemViewType(position) == 1) {
                    Intent intent = new Intent(context, CloudHistoryActivity.class);
                    // The wallet at the bound position is attached whole as the extra, so
                    // PropertyBean has to be a type an Intent extra can carry.
                    intent.putExtra("BEAN", wallets.get(position));
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Built for both view types; only wallet rows read its fields.
     */
    class CloudCoinViewHolder extends RecyclerView.ViewHolder {

        /*
        钱包主页有五个要显示的主元素
        1.币种icon
        2.币种简称
        3.当前币种的数量
        4.币的数量对应法币的数量
        5.币的计价单位
         */
        ImageView icon;
        TextView shortName;
        TextView amount;
        TextView volume;

        public CloudCoinViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.adapter_coin_list_icon);
            shortName = itemView.findViewById(R.id.adapter_coin_list_shortName);
            amount = itemView.findViewById(R.id.adapter_coin_list_amount);
            volume = itemView.findViewById(R.id.adapter_coin_list_volume);

        }
    }
}
