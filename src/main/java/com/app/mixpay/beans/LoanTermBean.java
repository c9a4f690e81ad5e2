/*
 * Holds one loan term record as plain mutable state: seven fields, each with a getter that returns
 * it unchanged and a setter that overwrites it, with no validation and no derived values.
 */
package com.app.mixpay.beans;

public class LoanTermBean {

    private int businessid;
    /**
     * Stored as a long, unlike the int fields, so values above Integer.MAX_VALUE (2147483647) fit;
     * it reads 0 until setCreatetime runs.
     */
    private long createtime;
    /**
     * No setter ties howlong to unit or checks a range, so any int, including 0 or a negative, is
     * stored as given.
     */
    private int howlong;
    private int lendingdurationid;
    private int sourcecurrency;
    private int targetcurrency;
    private int unit;

    public int getBusinessid() {
        return businessid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getHowlong() {
        return howlong;
    }

    public int getLendingdurationid() {
        return lendingdurationid;
    }

    public int getSourcecurrency() {
        return sourcecurrency;
    }

    public int getTargetcurrency() {
        return targetcurrency;
    }

    public int getUnit() {
        return unit;
    }

    public void setBusinessid(int businessid) {
        this.businessid = businessid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setHowlong(int howlong) {
        this.howlong = howlong;
    }

    public void setLendingdurationid(int lendingdurationid) {
        this.lendingdurationid = lendingdurationid;
    }

    public void setSourcecurrency(int sourcecurrency) {
        this.sourcecurrency = sourcecurrency;
    }

    public void setTargetcurrency(int targetcurrency) {
        this.targetcurrency = targetcurrency;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
