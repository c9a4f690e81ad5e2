/*
 * Maps between numeric currency IDs and their text codes and display names, and puts currency
 * icons, order-status text and colors, and formatted amounts onto Android views. The int constants
 * are the shared IDs that every lookup compares against, while ID 1 has no constant and appears
 * inline as CNY. Each lookup is its own if-chain, so a new ID must be added to each one. The
 * mappings do not round-trip: getCurrencyCode(101) gives "USDT2", yet getCurrencyType only
 * recognizes "USDT" and maps that to 101.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;

public class CurrencyUtils {
    public static final int bitcoin = 3;
    public static final int ethereum = 4;
    public static final int usd = 2;
    public static final int usdt = 101;//usdt eth
    public static final int ugas = 7;
    public static final int susd = 14;
    public static final int sero = 11;
    public static final int usdt_trx = 106;//usdt trx

    //17. CUsdt
    public static final int CUsdt = 17;

    //USDC:
    public static final int USDC = 105;

    /**
     * @return 币种ID枚举值
     */
    public static String getCurrencyCode(int currencyId) {
        // IDs with no branch fall through to the decimal text of the ID itself, so 999 gives "999"
        // and the result is never null.
        if (currencyId == 1) {
            return "CNY";
        } else if (currencyId == CurrencyUtils.bitcoin) {
            return "BTC";
        } else if (currencyId == CurrencyUtils.ethereum) {
            return "ETH";
        } else if (currencyId == CurrencyUtils.usd) {
            return "USD";
        } else if (currencyId == CurrencyUtils.usdt) {
            // The two USDT IDs get distinct codes here, "USDT2" for 101 and "USDT3" for 106,
            // whereas getCurrencyName returns "USDT" for both.
            return "USDT2";
        } else if (currencyId == CurrencyUtils.USDC) {
            return "USDC";
        } else if (currencyId == CurrencyUtils.usdt_trx) {
            return "USDT3";
        } else if (currencyId == CurrencyUtils.ugas) {
            return "UGAS";
        }else if (currencyId == CurrencyUtils.susd) {
            return "SUSD";
        }else if (currencyId == CurrencyUtils.sero) {
            return "SERO";
        }else if (currencyId == CurrencyUtils.CUsdt) {
            return "CUSDT";
        }
        return "" + currencyId;
    }

    /**
     * @return 币种标签枚举值
     */
    public static int getCurrencyType(String currencyCode) {
        // TextUtils.equals is case-sensitive, so "usdt" or null yields -1. SERO, CUSDT, USDT2 and
        // USDT3 have no branch either and also yield -1, even though getCurrencyCode produces
        // them.
        if (TextUtils.equals("CNY", currencyCode)) {
            return 1;
        } else if (TextUtils.equals("USD", currencyCode)) {
            return CurrencyUtils.usd;
        } else if (TextUtils.equals("BTC", currencyCode)) {
            return CurrencyUtils.bitcoin;
        } else if (TextUtils.equals("ETH", currencyCode)) {
            return CurrencyUtils.ethereum;
        } else if (TextUtils.equals("USDT", currencyCode)) {
            return CurrencyUtils.usdt;
        } else if (TextUtils.equals("USDC", currencyCode)) {
            return CurrencyUtils.USDC;
        } else if (TextUtils.equals("UGAS", currencyCode)) {
            return CurrencyUtils.ugas;
        }else if (TextUtils.equals("SUSD", currencyCode)) {
            return CurrencyUtils.susd;
        }else{
            return -1;
        }
    }

    /**
     * Delegates to getCurrencyName, so ID 106 gives "USDT", not the "USDT3" code.
     */
    public static String getCurrencyLabel(int currencyId) {

        return  getCurrencyName(currencyId);
    }
    /**
     * Same result as getCurrencyType, including -1 for unrecognized text.
     */
    public static int  parseCurrencyType(String currency){
        return  getCurrencyType(currency);
    }

    /**
     * 设置不同状态的订单状态文字和文字颜色
     */
    public static void setOrderStatus(String status, Context context, TextView tvState) {
        // Status codes are compared as strings. Any value other than "0", "1", "2" or "6",
        // including null, falls to the last branch and is shown as canceled.
        Resources res = context.getResources();
       if (TextUtils.equals("0", status)) { //Pending
            tvState.setText(res.getString(R.string.Pending));
            tvState.setTextColor(res.getColor(R.color.text_state_pending_ly));
        } else if (TextUtils.equals("1", status)) {  //Completed
            tvState.setText(res.getString(R.string.Completed));
            tvState.setTextColor(res.getColor(R.color.text_state_complete_ly));
        } else if (TextUtils.equals("2", status)) {  //Failed
            tvState.setText(res.getString(R.string.Failed));
            tvState.setTextColor(res.getColor(R.color.text_state_failure_ly));
        }else if (TextUtils.equals("6", status)) {  //Chain_transfer_completed
            tvState.setText(res.getString(R.string.Chain_transfer_completed));
            // Status 6 has its own text but reuses the completed color.
            tvState.setTextColor(res.getColor(R.color.text_state_complete_ly));
        }  else {  //Canceled
            tvState.setText(res.getString(R.string.Canceled));
            tvState.setTextColor(res.getColor(R.color.text_color_ly));
        }
    }

    /**
     * Unlike getCurrencyCode, both USDT IDs (101 and 106) give the plain label "USDT". Other IDs
     * match getCurrencyCode, and unknown IDs again fall back to the ID's digits.
     */
    public static String getCurrencyName(int currencyId) {
        if (currencyId == 1) {
            return "CNY";
        } else if (currencyId == CurrencyUtils.bitcoin) {
            return "BTC";
        } else if (currencyId == CurrencyUtils.ethereum) {
            return "ETH";
        } else if (currencyId == CurrencyUtils.usd) {
            return "USD";
        } else if (currencyId == CurrencyUtils.usdt) {
            return "USDT";
        } else if (currencyId == CurrencyUtils.USDC) {
            return "USDC";
        } else if (currencyId == CurrencyUtils.usdt_trx) {
            return "USDT";
        } else if (currencyId == CurrencyUtils.ugas) {
            return "UGAS";
        }else if (currencyId == CurrencyUtils.susd) {
            return "SUSD";
        }else if (currencyId == CurrencyUtils.sero) {
            return "SERO";
        } else if (currencyId == CurrencyUtils.CUsdt) {
            return "CUSDT";
        }
        return "" + currencyId;
    }

    /**
     * Only seven IDs set an image. For CNY, USD, UGAS, CUSDT and any unknown ID the ImageView is
     * left unchanged.
     */
    public static void setCurrencyIcon(int currencyId, ImageView icon) {
        if (currencyId == CurrencyUtils.bitcoin) {
            icon.setImageResource(R.mipmap.bitcoin);
        } else if (currencyId == CurrencyUtils.ethereum) {
            icon.setImageResource(R.mipmap.ethereum);
        } else if (currencyId == CurrencyUtils.usdt) {
            icon.setImageResource(R.mipmap.usdt_eth);
        } else if (currencyId == CurrencyUtils.USDC) {
            icon.setImageResource(R.mipmap.usdc);
        } else if (currencyId == CurrencyUtils.usdt_trx) {
            icon.setImageResource(R.mipmap.usdt_trx);
        }else if (currencyId == CurrencyUtils.susd) {
            icon.setImageResource(R.mipmap.susd);
        }else if (currencyId == CurrencyUtils.sero) {
            icon.setImageResource(R.mipmap.sero);
        }
    }

    /**
     * Amounts for exactly "USDT" get two decimals and all others six, followed by a space and the
     * currency text. For example, (1.5, "USDT") gives "1.50 USDT" and (1.5, "ETH") gives "1.500000
     * ETH". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String formatAmount(double amount, String currency) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals("USDT", currency)){//格式化USDT 显示两位小数
            sb.append(String.format("%.2f", amount));
        }else {
            sb.append(String.format("%.6f", amount));
        }
        sb.append(" ");
        sb.append(currency);
        return sb.toString();
    }
}
