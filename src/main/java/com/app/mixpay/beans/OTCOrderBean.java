/*
 * Holds one order record as mutable state that implements Serializable, so instances can go
 * through Java object serialization because every field is a String or a primitive. Each of the
 * sixteen fields has a plain getter and setter with no checks. Amounts, fee, rate and status are
 * Strings, while currencies, payment, direction and business id are ints that default to 0.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

public class OTCOrderBean implements Serializable {

    int activityid;
    private String bizid;
    private int businessid;
    /**
     * A long that defaults to 0, so an unset order reads as time 0 rather than null, unlike the
     * String fields, which read null.
     */
    private long createtime;
    private int direction;
    private String fee;
    private String msg;
    private int payment;
    private String rate;
    /**
     * The two amounts are not linked to rate or fee here; setting one never recalculates another,
     * so callers must keep them consistent.
     */
    private String sourceamount;
    private int sourcecurrency;
    /**
     * Status is free text, and this class enforces no fixed set of values.
     */
    private String status;
    private String targetamount;
    private int targetcurrency;
    private String tradeid;
    private String userid;

    public int getActivityid() {
        return activityid;
    }

    public String getBizid() {
        return bizid;
    }

    public int getBusinessid() {
        return businessid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getDirection() {
        return direction;
    }

    public String getFee() {
        return fee;
    }

    public String getMsg() {
        return msg;
    }

    public int getPayment() {
        return payment;
    }

    public String getRate() {
        return rate;
    }

    public String getSourceamount() {
        return sourceamount;
    }

    public int getSourcecurrency() {
        return sourcecurrency;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetamount() {
        return targetamount;
    }

    public int getTargetcurrency() {
        return targetcurrency;
    }

    public String getTradeid() {
        return tradeid;
    }

    public String getUserid() {
        return userid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setBusinessid(int businessid) {
        this.businessid = businessid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSourceamount(String sourceamount) {
        this.sourceamount = sourceamount;
    }

    public void setSourcecurrency(int sourcecurrency) {
        this.sourcecurrency = sourcecurrency;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTargetamount(String targetamount) {
        this.targetamount = targetamount;
    }

    public void setTargetcurrency(int targetcurrency) {
        this.targetcurrency = targetcurrency;
    }

    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
