/*
 * Holds one card top-up record with getters and setters. The amounts and the rate stay as strings,
 * and the time is a long in milliseconds.
 */
package com.app.mixpay.beans;

/**
 * One card top-up record; chargetime is in milliseconds and status 1 means complete.
 */
public class ChargeBean {

    private String amount;
    /**
     * Milliseconds, so it can go straight into new Date(chargetime) without scaling, unlike
     * BTCTXBean.time.
     */
    private long chargetime;
    private String currency;
    private String sourcecurrency;
    /**
     * The rate is kept as text beside sourcecurrency; no conversion happens in this class.
     */
    private String sourcerate;
    /**
     * Only 1 is defined, as complete; an absent field reads as 0.
     */
    private int status;

    public String getAmount() {
        return amount;
    }

    public long getChargetime() {
        return chargetime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSourcecurrency() {
        return sourcecurrency;
    }

    public String getSourcerate() {
        return sourcerate;
    }

    public int getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setChargetime(long chargetime) {
        this.chargetime = chargetime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSourcecurrency(String sourcecurrency) {
        this.sourcecurrency = sourcecurrency;
    }

    public void setSourcerate(String sourcerate) {
        this.sourcerate = sourcerate;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
