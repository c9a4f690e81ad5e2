/*
 * Holds one MIX card transaction as it is received, with every field a String, amounts included,
 * so nothing is parsed or rounded here. Code that compares amounts or sorts by time must convert
 * the text itself, for example with BigDecimal so that "12.30" keeps its scale. Implementing
 * Serializable lets the whole record go through Java serialization.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

/**
 * One MIX card transaction. int_io_type is "1" for money in and "-1" for money out.
 */
public class CardFlowBean implements Serializable {

    private String app_time;
    /**
     * Kept apart from settle_amount; this class does not relate the two.
     */
    private String auth_settle_amount;
    /**
     * A String, not an int: compare it with "1" or "-1" using equals, because == on strings
     * compares references.
     */
    private String int_io_type;
    private String merchant_name;
    /**
     * The fee is text only; nothing here adds it to or subtracts it from any amount.
     */
    private String service_fee;
    private String settle_amount;
    private String settle_currency_type;
    private String trade_no;
    /**
     * Forms one amount-and-currency pair with trans_currency_type, while settle_amount and
     * settle_currency_type form a second pair.
     */
    private String trans_amount;
    private String trans_currency_type;
    /**
     * Both timestamps stay text in whatever format was received; nothing here parses them.
     */
    private String trans_local_time;
    /**
     * Status as text; this class defines none of its values.
     */
    private String trans_status;
    private String trans_type;

    public String getApp_time() {
        return app_time;
    }

    public String getAuth_settle_amount() {
        return auth_settle_amount;
    }

    public String getInt_io_type() {
        return int_io_type;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getService_fee() {
        return service_fee;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    public String getSettle_currency_type() {
        return settle_currency_type;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getTrans_amount() {
        return trans_amount;
    }

    public String getTrans_currency_type() {
        return trans_currency_type;
    }

    public String getTrans_local_time() {
        return trans_local_time;
    }

    public String getTrans_status() {
        return trans_status;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setApp_time(String app_time) {
        this.app_time = app_time;
    }

    public void setAuth_settle_amount(String auth_settle_amount) {
        this.auth_settle_amount = auth_settle_amount;
    }

    public void setInt_io_type(String int_io_type) {
        this.int_io_type = int_io_type;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public void setSettle_amount(String settle_amount) {
        this.settle_amount = settle_amount;
    }

    public void setSettle_currency_type(String settle_currency_type) {
        this.settle_currency_type = settle_currency_type;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setTrans_amount(String trans_amount) {
        this.trans_amount = trans_amount;
    }

    public void setTrans_currency_type(String trans_currency_type) {
        this.trans_currency_type = trans_currency_type;
    }

    public void setTrans_local_time(String trans_local_time) {
        this.trans_local_time = trans_local_time;
    }

    public void setTrans_status(String trans_status) {
        this.trans_status = trans_status;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }
}
