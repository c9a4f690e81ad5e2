/*
 * Holds one loan order as a Serializable mutable record: each getter returns its field and each
 * setter stores its argument, with no checks. Amounts, rates, prices and the ratio are Strings;
 * currencies, status and the ids are ints; times are longs. Unset numbers therefore read as 0 and
 * unset text as null. No field is derived from another: dueamount is not computed from
 * sourceamount, and scurrencystr is not looked up from sourcecurrency. toString gives a one-line
 * dump of the values.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

public class LoanOrderBean implements Serializable {

    /**
     * Kept as Strings, so leading zeros or non-digit characters survive unchanged.
     */
    private String userid;
     private String tradeid;
    /**
     * currency sits beside the int sourcecurrency/targetcurrency and the String
     * scurrencystr/tcurrencystr. The class keeps all of them independently and never checks one
     * against another.
     */
    private String currency;
    private String sourceamount;
    private String targetamount;
    private String sourcerate;
    private String targetrate;
    /**
     * Ints with no allowed range enforced here; 0 is both the default and a possible real value.
     */
    private int sourcecurrency;
    private int targetcurrency;
    /**
     * createtime, starttime and endtime are longs with no unit recorded and no ordering check
     * between start and end.
     */
    private long createtime;
    private int status;
     /**
      * These four ids are plain ints; this class holds only the numbers and resolves none of them.
      */
     private int lendingratioid;
     private int valuationid;
     private int lendingdurationid;
     private int annualratioid;
    private long starttime;
    private long endtime;
    /**
     * alertprice and marketprice are Strings, so comparing them as text gives the wrong order for
     * numbers: "10" sorts before "9". Parse them before comparing.
     */
    private String alertprice;
    private String marketprice;
    private String dueamount;
    private String scurrencystr;
    private String tcurrencystr;
    private String lendingratio;
    /**
     * howlong and unit are separate ints; nothing here combines them.
     */
    private int howlong;
    private int unit;
    private String invitecode;
     public String getUserid() {
        return userid;
    }

    public String getTradeid() {
        return tradeid;
    }

    public String getSourceamount() {
        return sourceamount;
    }

    public String getTargetamount() {
        return targetamount;
    }

    public String getSourcerate() {
        return sourcerate;
    }

    public String getTargetrate() {
        return targetrate;
    }

    public int getSourcecurrency() {
        return sourcecurrency;
    }

    public int getTargetcurrency() {
        return targetcurrency;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getStatus() {
        return status;
    }

    public int getLendingratioid() {
        return lendingratioid;
    }

    public int getValuationid() {
        return valuationid;
    }

    public int getLendingdurationid() {
        return lendingdurationid;
    }

    public int getAnnualratioid() {
        return annualratioid;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getAlertprice() {
        return alertprice;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public String getDueamount() {
        return dueamount;
    }

    public String getScurrencystr() {
        return scurrencystr;
    }

    public String getTcurrencystr() {
        return tcurrencystr;
    }

    public String getLendingratio() {
        return lendingratio;
    }

    public int getHowlong() {
        return howlong;
    }

    public int getUnit() {
        return unit;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    public void setSourceamount(String sourceamount) {
        this.sourceamount = sourceamount;
    }

    public void setTargetamount(String targetamount) {
        this.targetamount = targetamount;
    }

    public void setSourcerate(String sourcerate) {
        this.sourcerate = sourcerate;
    }

    public void setTargetrate(String targetrate) {
        this.targetrate = targetrate;
    }

    public void setSourcecurrency(int sourcecurrency) {
        this.sourcecurrency = sourcecurrency;
    }

    public void setTargetcurrency(int targetcurrency) {
        this.targetcurrency = targetcurrency;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLendingratioid(int lendingratioid) {
        this.lendingratioid = lendingratioid;
    }

    public void setValuationid(int valuationid) {
        this.valuationid = valuationid;
    }

    public void setLendingdurationid(int lendingdurationid) {
        this.lendingdurationid = lendingdurationid;
    }

    public void setAnnualratioid(int annualratioid) {
        this.annualratioid = annualratioid;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setAlertprice(String alertprice) {
        this.alertprice = alertprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public void setDueamount(String dueamount) {
        this.dueamount = dueamount;
    }

    public void setScurrencystr(String scurrencystr) {
        this.scurrencystr = scurrencystr;
    }

    public void setTcurrencystr(String tcurrencystr) {
        this.tcurrencystr = tcurrencystr;
    }

    public void setLendingratio(String lendingratio) {
        this.lendingratio = lendingratio;
    }

    public void setHowlong(int howlong) {
        this.howlong = howlong;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

     /**
      * currency's accessors sit after the others but behave the same way: they store and return
      * the field unchanged.
      */
     public String getCurrency() {
         return currency;
     }

     public void setCurrency(String currency) {
         this.currency = currency;
     }

     /**
      * Concatenates the fields into one line, quoting Strings and leaving numbers bare, so an
      * unset tradeid shows as tradeid='null' and an unset status as status=0. The output runs from
      * userid to invitecode in declaration order, but currency is not printed. A field appears
      * here only if it gets its own line.
      */
     @Override
    public String toString() {
        return "LoanOrderBean{" +
                "userid='" + userid + '\'' +
                ", tradeid='" + tradeid + '\'' +
                ", sourceamount='" + sourceamount + '\'' +
                ", targetamount='" + targetamount + '\'' +
                ", sourcerate='" + sourcerate + '\'' +
                ", targetrate='" + targetrate + '\'' +
                ", sourcecurrency=" + sourcecurrency +
                ", targetcurrency=" + targetcurrency +
                ", createtime=" + createtime +
                ", status=" + status +
                ", lendingratioid=" + lendingratioid +
                ", valuationid=" + valuationid +
                ", lendingdurationid=" + lendingdurationid +
                ", annualratioid=" + annualratioid +
                ", starttime=" + starttime +
                ", endtime=" + endtime +
                ", alertprice='" + alertprice + '\'' +
                ", marketprice='" + marketprice + '\'' +
                ", dueamount='" + dueamount + '\'' +
                ", scurrencystr='" + scurrencystr + '\'' +
                ", tcurrencystr='" + tcurrencystr + '\'' +
                ", lendingratio='" + lendingratio + '\'' +
                ", howlong=" + howlong +
                ", unit=" + unit +
                ", invitecode='" + invitecode + '\'' +
                '}';
    }
}
