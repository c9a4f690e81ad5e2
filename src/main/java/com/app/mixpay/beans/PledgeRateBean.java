/*
 * Holds one ratio record for a business and a pair of source and target currencies, as six mutable
 * fields with plain getters and setters and no validation.
 */
package com.app.mixpay.beans;

public class PledgeRateBean {

    private int businessid;
    private long createtime;
    private int lendingratioid;
    /**
     * Unlike the String rates in the other beans, ratio is a double, so it carries binary
     * floating-point rounding: 0.1 is stored as the nearest double. No range such as 0 to 1 is
     * enforced.
     */
    private double ratio;
    private int sourcecurrency;
    private int targetcurrency;

    public int getBusinessid() {
        return businessid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getLendingratioid() {
        return lendingratioid;
    }

    public double getRatio() {
        return ratio;
    }

    public int getSourcecurrency() {
        return sourcecurrency;
    }

    public int getTargetcurrency() {
        return targetcurrency;
    }

    public void setBusinessid(int businessid) {
        this.businessid = businessid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setLendingratioid(int lendingratioid) {
        this.lendingratioid = lendingratioid;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setSourcecurrency(int sourcecurrency) {
        this.sourcecurrency = sourcecurrency;
    }

    public void setTargetcurrency(int targetcurrency) {
        this.targetcurrency = targetcurrency;
    }
}
