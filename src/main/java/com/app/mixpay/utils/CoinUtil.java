package com.app.mixpay.utils;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.app.mixpay.MyApp;
import com.app.mixpay.beans.PropertyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoinUtil {

    public static List<PropertyBean> getAllCoins() {
        List<PropertyBean> coinBeans = new ArrayList<>();

        PropertyBean bean7 = new PropertyBean();
        bean7.setNickName("USDT3");
        bean7.setFillName("USDT-TRC20");
        coinBeans.add(bean7);

        PropertyBean bean5 = new PropertyBean();
        bean5.setNickName("USDT2");
        bean5.setFillName("USDT-ERC20");
        coinBeans.add(bean5);

        PropertyBean bean6 = new PropertyBean();
        bean6.setNickName("USDC");
        bean6.setFillName("USDC");
        coinBeans.add(bean6);

        PropertyBean bean1 = new PropertyBean();
        bean1.setNickName("BTC");
        bean1.setFillName("BTC");
        coinBeans.add(bean1);

        PropertyBean bean2 = new PropertyBean();
        bean2.setNickName("ETH");
        bean2.setFillName("ETH");
        coinBeans.add(bean2);

        PropertyBean bean4 = new PropertyBean();
        bean4.setNickName("TRX");
        bean4.setFillName("TRX");
        coinBeans.add(bean4);


        if (MyApp.ficEnabled) {
            PropertyBean bean3 = new PropertyBean();
            bean3.setNickName("FIC");
            bean3.setFillName("FIC");
            coinBeans.add(bean3);
        }

        PropertyBean bean8 = new PropertyBean();
        bean8.setNickName("XCH");
        bean8.setFillName("XCH");
        coinBeans.add(bean8);

        if (MyApp.dollarEnabled) {
            PropertyBean bean0 = new PropertyBean();
            bean0.setNickName("USD");
            bean0.setFillName("USD");
            coinBeans.add(bean0);
        }

        return coinBeans;
    }

    public static String getCoinType() {

        String coinType = PrefsHelper.getInstance().getString("COIN_TYPE");
        if (TextUtils.isEmpty(coinType)) {
            Resources resources = MyApp.getInstance().getResources();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.getConfiguration().getLocales().get(0);
            } else {
                locale = resources.getConfiguration().locale;
            }
            if (TextUtils.equals("CN", locale.getCountry())) {
                return "CNY";
            } else if (TextUtils.equals("JP", locale.getCountry())) {
                return "JPY";
            } else if (TextUtils.equals("KR", locale.getCountry())) {
                return "KRW";
            }

            coinType = "USD";

        }
        return coinType;
    }

    public static String getCurrencySymbol() {

        String type = PrefsHelper.getInstance().getString("COIN_TYPE");
        if (TextUtils.equals("CNY", type)) {
            return "¥ ";
        } else if (TextUtils.equals("JPY", type)) {
            return "￥ ";
        } else if (TextUtils.equals("USD", type)) {
            return "$ ";
        } else if (TextUtils.equals("KRW", type)) {
            return "₩ ";
        } else {

            Resources resources = MyApp.getInstance().getResources();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.getConfiguration().getLocales().get(0);
            } else {
                locale = resources.getConfiguration().locale;
            }
            if (TextUtils.equals("CN", locale.getCountry())) {
                return "¥ ";
            } else if (TextUtils.equals("JP", locale.getCountry())) {
                return "￥ ";
            } else if (TextUtils.equals("KR", locale.getCountry())) {
                return "₩ ";
            } else {
                return "$ ";
            }

        }
    }

    public static boolean isNonCnyCurrency() {
        String type = PrefsHelper.getInstance().getString("COIN_TYPE");
        return !TextUtils.equals("CNY", type);
    }


    public static String getFillName(String currency) {
        if (TextUtils.equals("BTC", currency)) {
            return "BTC";
        } else if (TextUtils.equals("ETH", currency)) {
            return "ETH";
        } else if (TextUtils.equals("USDT", currency)) {
            return "USDT-OMNI";
        } else if (TextUtils.equals("USDT2", currency)) {
            return "USDT-ERC20";
        } else if (TextUtils.equals("USDC", currency)) {
            return "USDC";
        } else if (TextUtils.equals("FIC", currency)) {
            return "FIC";
        } else if (TextUtils.equals("USDT3", currency)) {
            return "USDT-TRC20";
        } else if (TextUtils.equals("XCH", currency)) {
            return "XCH";
        } else if (TextUtils.equals("TRX", currency)) {
            return "TRX";
        } else {
            return "";
        }
    }

    public static List<PropertyBean> filterErcCoins(List<PropertyBean> originalCoins) {
        if (originalCoins == null) {
            return null;
        }
        List<PropertyBean> coins = new ArrayList<>();
        for (int i = 0; i < originalCoins.size(); i++) {
            PropertyBean bean = originalCoins.get(i);
            String coinName = bean.getNickName();

            if (TextUtils.equals("ETH", coinName) || TextUtils.equals("USDT2", coinName) || TextUtils.equals("USDC", coinName)) {
                coins.add(bean);
            }

        }
        return coins;
    }

    public static String getFullName(String nickName) {
        if (TextUtils.equals("BTC", nickName)) {
            return "Bitcoin";
        } else if (TextUtils.equals("ETH", nickName)) {
            return "Ethereum";
        } else if (TextUtils.equals("USDT", nickName) || TextUtils.equals("USDT2", nickName)) {
            return "USDT";
        } else if (TextUtils.equals("USDC", nickName)) {
            return "USDC";
        } else if (TextUtils.equals("FIC", nickName)) {
            return "FileCash";
        } else if (TextUtils.equals("USDT3", nickName)) {
            return "USDT";
        } else if (TextUtils.equals("XCH", nickName)) {
            return "Chia";
        } else if (TextUtils.equals("TRX", nickName)) {
            return "Tron";
        }
        return "";
    }

    public static List<PropertyBean> filterBtcCoins(List<PropertyBean> originalCoins) {
        if (originalCoins == null) {
            return null;
        }
        List<PropertyBean> coins = new ArrayList<>();
        for (int i = 0; i < originalCoins.size(); i++) {
            PropertyBean bean = originalCoins.get(i);

            if (TextUtils.equals("BTC", bean.getNickName()) || TextUtils.equals("USDT", bean.getNickName())) {
                coins.add(bean);
            }

        }
        return coins;
    }

}
