/*
 * Holds one receiving account: account name, account number, bank name, payment code and user id,
 * with plain getters and setters and no checks.
 */
package com.app.mixpay.beans;

public class ReceiveAccountBean {

    private String accountname;
    /**
     * accountno is a String, so leading zeros and non-digit characters are kept exactly as stored.
     */
    private String accountno;
    private String bankname;
    /**
     * payment is an int that defaults to 0 when never set.
     */
    private int payment;
    private String userid;

    public String getAccountname() {
        return accountname;
    }

    public String getAccountno() {
        return accountno;
    }

    public String getBankname() {
        return bankname;
    }

    public int getPayment() {
        return payment;
    }

    public String getUserid() {
        return userid;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
