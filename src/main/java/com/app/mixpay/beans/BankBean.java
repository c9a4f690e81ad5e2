/*
 * Holds a bank's Chinese and English names, with getters and setters and no other logic.
 */
package com.app.mixpay.beans;

/**
 * Bank with its Chinese and English names.
 */
public class BankBean {

    private String bankname;
    /**
     * Null until it is set; nothing here falls back to bankname.
     */
    private String banknameEn;

    public String getBankname() {
        return bankname;
    }

    public String getBanknameEn() {
        return banknameEn;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setBanknameEn(String banknameEn) {
        this.banknameEn = banknameEn;
    }
}
