/*
 * A plain data holder for one area code, with getters and setters only. MyApp.keepAreaCodes turns
 * the cached area-code JSON into a list of these through JsonUtils.parseList and keeps that list
 * in MyApp.areaCodes.
 */
package com.app.mixpay.beans;

/**
 * Phone area code: dialing prefix, the regex a phone number of that area must match, and the area
 * name in each language.
 */
public class AreaCodeBean {

    private String idn;
    /**
     * Held as an int, so a prefix that starts with zero cannot keep that zero.
     */
    private int mobilenoprefix;
    /**
     * Kept only as text; this class never compiles the pattern or tests a number against it.
     */
    private String regexstring;
    /**
     * One area name per language; a name that was never set reads as null.
     */
    private String cn;
    private String en;
    private String jp;
    private String kr;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getIdn() {
        return idn;
    }

    public String getJp() {
        return jp;
    }

    public String getKr() {
        return kr;
    }

    public int getMobilenoprefix() {
        return mobilenoprefix;
    }

    public String getRegexstring() {
        return regexstring;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setKr(String kr) {
        this.kr = kr;
    }

    public void setMobilenoprefix(int mobilenoprefix) {
        this.mobilenoprefix = mobilenoprefix;
    }

    public void setRegexstring(String regexstring) {
        this.regexstring = regexstring;
    }
}
