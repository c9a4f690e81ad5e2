/*
 * Holds one Bitcoin transaction as a tree of beans: the transaction lists its inputs and outputs,
 * each input points to the output it spends, and each output has an address and an amount. Every
 * nested class also implements Serializable, so Java serialization of a transaction reaches its
 * inputs and outputs. A nested class without it would make serialization fail with
 * NotSerializableException.
 */
package com.app.mixpay.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A Bitcoin transaction of one address. time is in seconds; a block_height above 0 means confirmed.
 */
public class BTCTXBean implements Serializable {

    private String hash;
    /**
     * Seconds, not milliseconds: multiply by 1000 before passing it to Date, so 1600000000 becomes
     * 1600000000000.
     */
    private long time;
    /**
     * An absent field reads as 0, which falls on the unconfirmed side of the rule that only values
     * above 0 mean confirmed.
     */
    private int block_height;
    /**
     * Either list stays null if it was never set, so check it before iterating.
     */
    private List<InputsBean> inputs;
    private List<OutBean> out;

    public int getBlock_height() {
        return block_height;
    }

    public String getHash() {
        return hash;
    }

    public List<InputsBean> getInputs() {
        return inputs;
    }

    public List<OutBean> getOut() {
        return out;
    }

    public long getTime() {
        return time;
    }

    public void setBlock_height(int block_height) {
        this.block_height = block_height;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setInputs(List<InputsBean> inputs) {
        this.inputs = inputs;
    }

    public void setOut(List<OutBean> out) {
        this.out = out;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * One input of the transaction.
     */
    public static class InputsBean implements Serializable {

        private PrevOutBean prev_out;

        public PrevOutBean getPrev_out() {
            return prev_out;
        }

        public void setPrev_out(PrevOutBean prev_out) {
            this.prev_out = prev_out;
        }

        /**
         * The output an input spends.
         */
        public static class PrevOutBean implements Serializable {

            private String addr;

            public String getAddr() {
                return addr;
            }

            public void setAddr(String addr) {
                this.addr = addr;
            }
        }
    }

    /**
     * One output; value is in satoshi.
     */
    public static class OutBean implements Serializable {

        private String addr;
        /**
         * A long, because satoshi counts outgrow int: 1 BTC is 100,000,000 satoshi, so 22 BTC is
         * already past int's limit of 2,147,483,647. For example, 150000 here is 0.0015 BTC.
         */
        private long value;

        public String getAddr() {
            return addr;
        }

        public long getValue() {
            return value;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public void setValue(long value) {
            this.value = value;
        }
    }
}
