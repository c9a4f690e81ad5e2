/*
 * Holds one payment plan entry as serializable state, with ten fields each read and written
 * through a plain getter and setter. All money and date values, including amount, totalamount,
 * totalpayed and payday, are Strings, so nothing here parses, sums or compares them; only
 * chargeplanid is an int, and it defaults to 0.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

public class PayPlanBean implements Serializable {

    private String accountname;
    private String accountno;
    private String amount;
    private String bankname;
    private int chargeplanid;
    private String coin;
    /**
     * Stored as given, with no date format enforced; null until set.
     */
    private String payday;
    /**
     * totalamount and totalpayed are set independently; no code here keeps totalpayed within
     * totalamount or derives either one from amount.
     */
    private String totalamount;
    private String totalpayed;
    /**
     * type is a String, so any value is accepted.
     */
    private String type;

    public String getAccountname() {
        return accountname;
    }

    public String getAccountno() {
        return accountno;
    }

    public String getAmount() {
        return amount;
    }

    public String getBankname() {
        return bankname;
    }

    public int getChargeplanid() {
        return chargeplanid;
    }

    public String getCoin() {
        return coin;
    }

    public String getPayday() {
        return payday;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public String getTotalpayed() {
        return totalpayed;
    }

    public String getType() {
        return type;
    }

    
    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setChargeplanid(int chargeplanid) {
        this.chargeplanid = chargeplanid;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setPayday(String payday) {
        this.payday = payday;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public void setTotalpayed(String totalpayed) {
        this.totalpayed = totalpayed;
    }

    public void setType(String type) {
        this.type = type;
    }
}
