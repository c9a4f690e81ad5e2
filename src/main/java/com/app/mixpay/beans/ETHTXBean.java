/*
 * Holds one transaction as a Serializable record whose accessors store and return values
 * unchanged. Every field is a primitive or a String, so Java serialization can write the whole
 * object without extra handling. value and fee are Strings and must be parsed before any
 * arithmetic.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

/**
 * 以太坊交易记录实体类
 */
public class ETHTXBean implements Serializable {
    private String txid;//交易ID
    private String type;//交易类型
    private String network;//网络

    private int height;//块高度
    /**
     * A long, unlike the int time in ETHBean.DataBean.TxsBean, so values above 2,147,483,647 fit
     * here.
     */
    private long time;//交易时间
    private String fee;//交易费用
    private String from;//来源地址
    private String to;//目的地址
    private String value;//交易金额
    /**
     * An int here, while the matching field in ETHBean.DataBean.TxsBean is a String. Converting
     * between them needs parsing, which fails on text that is not an integer.
     */
    private int index;//索引
    private int block_no;//块数目
    private int gasLimit;
    private long gasPrice;
    private int gasUsed;
    private int nonce;
    /**
     * Stored as an int rather than a boolean; this class does not restrict it to particular
     * values.
     */
    private int toIsContract;//to是否是合约地址

    public int getBlock_no() {
        return block_no;
    }

    public String getFee() {
        return fee;
    }

    public String getFrom() {
        return from;
    }

    public int getGasLimit() {
        return gasLimit;
    }

    public long getGasPrice() {
        return gasPrice;
    }

    public int getGasUsed() {
        return gasUsed;
    }

    public int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public String getNetwork() {
        return network;
    }

    public int getNonce() {
        return nonce;
    }

    public long getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public int getToIsContract() {
        return toIsContract;
    }

    public String getTxid() {
        return txid;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setBlock_no(int block_no) {
        this.block_no = block_no;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGasLimit(int gasLimit) {
        this.gasLimit = gasLimit;
    }

    public void setGasPrice(long gasPrice) {
        this.gasPrice = gasPrice;
    }

    public void setGasUsed(int gasUsed) {
        this.gasUsed = gasUsed;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToIsContract(int toIsContract) {
        this.toIsContract = toIsContract;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
