/*
 * Holds four token attributes in a mutable record whose accessors store and return values
 * unchanged. degit is a primitive int, so it reads as 0 when never set, while the three Strings
 * read as null.
 */
package com.app.mixpay.beans;

public class ETHTokenBean {

    private String fullname;
    private String shortname;
    private int degit;
    private String contract;

    public String getContract() {
        return contract;
    }

    public int getDegit() {
        return degit;
    }

    public String getFullname() {
        return fullname;
    }

    public String getShortname() {
        return shortname;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setDegit(int degit) {
        this.degit = degit;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
}
