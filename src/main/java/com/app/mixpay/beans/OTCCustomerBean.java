/*
 * Carries one customer's quote data: id, country, direction, amount bounds, level, rate, creation
 * time, payment codes, name and coupon flag, with a getter and setter per field and a toString
 * that prints all thirteen fields. The amounts, rate and creation time are Strings, so any
 * arithmetic must parse them first, and they read null until set. The int fields default to 0.
 */
package com.app.mixpay.beans;

import java.util.List;

public class OTCCustomerBean {

    private String bizid;
    private int country;
    private String createtime;
    private int direction;
    private int hascoupon;
    private int level;
    private String name;
    /**
     * Stored by reference: setPayment keeps the caller's list and getPayment hands back that same
     * list, so changes made through either side show in this object; it is null until set.
     */
    private List<Integer> payment;
    private String rate;
    /**
     * Each minimum and maximum bound is stored on its own, with no check that the minimum does not
     * exceed the maximum or that the text is numeric.
     */
    private String sourcemaxamount;
    private String sourceminamount;
    private String targetmaxamount;
    private String targetminamount;

    public String getBizid() {
        return bizid;
    }

    public int getCountry() {
        return country;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getDirection() {
        return direction;
    }

    public int getHascoupon() {
        return hascoupon;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getPayment() {
        return payment;
    }

    public void setPayment(List<Integer> payment) {
        this.payment = payment;
    }

    public String getRate() {
        return rate;
    }

    public String getSourcemaxamount() {
        return sourcemaxamount;
    }

    public String getSourceminamount() {
        return sourceminamount;
    }

    public String getTargetmaxamount() {
        return targetmaxamount;
    }

    public String getTargetminamount() {
        return targetminamount;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setHascoupon(int hascoupon) {
        this.hascoupon = hascoupon;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSourcemaxamount(String sourcemaxamount) {
        this.sourcemaxamount = sourcemaxamount;
    }

    public void setSourceminamount(String sourceminamount) {
        this.sourceminamount = sourceminamount;
    }

    public void setTargetmaxamount(String targetmaxamount) {
        this.targetmaxamount = targetmaxamount;
    }

    public void setTargetminamount(String targetminamount) {
        this.targetminamount = targetminamount;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are not; a null String prints as 'null'
        // inside the quotes, and the list uses List.toString, so a null bizid with payment [1, 2]
        // gives bizid='null' ... payment=[1, 2].
        return "OTCCustomerBean{" +
                "bizid='" + bizid + '\'' +
                ", country=" + country +
                ", direction=" + direction +
                ", sourceminamount='" + sourceminamount + '\'' +
                ", sourcemaxamount='" + sourcemaxamount + '\'' +
                ", targetminamount='" + targetminamount + '\'' +
                ", targetmaxamount='" + targetmaxamount + '\'' +
                ", level=" + level +
                ", rate='" + rate + '\'' +
                ", createtime='" + createtime + '\'' +
                ", payment=" + payment +
                ", name='" + name + '\'' +
                ", hascoupon=" + hascoupon +
                '}';
    }
}
