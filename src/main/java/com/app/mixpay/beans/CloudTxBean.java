/*
 * Wraps the cloud wallet's transaction-list answer: a result code plus a list of flat transaction
 * records. Read code before data, since only code 1 is defined as success, and data stays null
 * whenever it was never set. Both classes implement Serializable, so a list of records can go
 * through Java serialization. Values, fees and block are strings, so any arithmetic or ordering on
 * them needs an explicit conversion.
 */
package com.app.mixpay.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Cloud wallet transaction list; code 1 means success.
 */
public class CloudTxBean implements Serializable {

    /**
     * An absent field reads as 0, which is not success.
     */
    private int code;
    private List<CloudTransactionBean> data;

    public int getCode() {
        return code;
    }

    public List<CloudTransactionBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<CloudTransactionBean> data) {
        this.data = data;
    }

    /**
     * One transaction of the cloud wallet. category "1" is an inner transfer, "2" on chain; status 0
     * is pending; time is in milliseconds.
     */
    public static class CloudTransactionBean implements Serializable {

        private String address;
        private String fromaddress;
        private String tx;
        private String coin;
        /**
         * The amount as text, so "0.10" and "0.1" are different strings; use BigDecimal to compare
         * or add amounts.
         */
        private String value;
        private String fee;
        /**
         * Kept as text, unlike the int block_height in BTCTXBean.
         */
        private String block;
        /**
         * Compare with "1" or "2" using equals; this class names no other value.
         */
        private String category;
        private String categoryDesc;
        /**
         * The Chinese twin of categoryDesc, the same pairing as msg and msgCn, which callers pick
         * between with LocaleUtils.isChinese.
         */
        private String categoryDescCn;
        /**
         * Only 0 is named, as pending.
         */
        private int status;
        /**
         * This class defines no values for type.
         */
        private int type;
        /**
         * Milliseconds, unlike BTCTXBean.time, which is in seconds; mixing the two puts a time off
         * by a factor of 1000.
         */
        private long time;

        public String getAddress() {
            return address;
        }

        public String getBlock() {
            return block;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryDesc() {
            return categoryDesc;
        }

        public String getCategoryDescCn() {
            return categoryDescCn;
        }

        public String getCoin() {
            return coin;
        }

        public String getFee() {
            return fee;
        }

        public String getFromaddress() {
            return fromaddress;
        }

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }

        public String getTx() {
            return tx;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBlock(String block) {
            this.block = block;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryDesc(String categoryDesc) {
            this.categoryDesc = categoryDesc;
        }

        public void setCategoryDescCn(String categoryDescCn) {
            this.categoryDescCn = categoryDescCn;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public void setFromaddress(String fromaddress) {
            this.fromaddress = fromaddress;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setTx(String tx) {
            this.tx = tx;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
