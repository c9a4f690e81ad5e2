package com.app.mixpay.utils;

import android.text.TextUtils;

/**
 * Finds the issuing bank of a card number from its first six digits (the BIN). Only a few
 * common debit-card BINs are known; for any other number the bank name is "" and the caller lets
 * the user choose the bank.
 */
public class BankLookup {

    private static final String[][] BINS = {
            {"622202", "中国工商银行"},
            {"622848", "中国农业银行"},
            {"621700", "中国建设银行"},
            {"436742", "中国建设银行"},
            {"621660", "中国银行"},
            {"622588", "招商银行"},
            {"622262", "交通银行"},
            {"622188", "中国邮政储蓄银行"},
    };

    private String cardNo;

    public BankLookup(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        // Any number shorter than 16 characters gives "", even when its first six digits match.
        if (TextUtils.isEmpty(cardNo) || cardNo.length() < 16) {
            return "";
        }
        // The first matching entry wins. Digits only: "6222 0212 ..." with spaces matches nothing.
        for (String[] bin : BINS) {
            if (cardNo.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "";
    }
}
