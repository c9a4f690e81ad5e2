/*
 * Pairs a TokenInfoBean with a balance and a transfer count for one hash on one network; the
 * accessors only store and return values. balance stays a String, and transferCnt is an int that
 * reads 0 when unset.
 */
package com.app.mixpay.beans;

public class ETHTokenBalanceBean {

    /**
     * Null until setTokenInfo is called, so a chained call such as getTokenInfo().getS() needs a
     * null check first.
     */
    private TokenInfoBean tokenInfo;
    private String hash;
    private String network;
    private String balance;
    private int transferCnt;

    public String getBalance() {
        return balance;
    }

    public String getHash() {
        return hash;
    }

    public String getNetwork() {
        return network;
    }

    public TokenInfoBean getTokenInfo() {
        return tokenInfo;
    }

    public int getTransferCnt() {
        return transferCnt;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setTokenInfo(TokenInfoBean tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public void setTransferCnt(int transferCnt) {
        this.transferCnt = transferCnt;
    }

    /**
     * Its six fields are all Strings that default to null. The class converts none of them, so any
     * numeric use needs parsing by the caller.
     */
    public static class TokenInfoBean {
        // field names are the short keys of the response JSON
        private String d;
        private String f;
        private String h;
        private String p;
        private String s;
        private String t;

        public String getD() {
            return d;
        }

        public String getF() {
            return f;
        }

        public String getH() {
            return h;
        }

        public String getP() {
            return p;
        }

        public String getS() {
            return s;
        }

        public String getT() {
            return t;
        }

        public void setD(String d) {
            this.d = d;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setH(String h) {
            this.h = h;
        }

        public void setP(String p) {
            this.p = p;
        }

        public void setS(String s) {
            this.s = s;
        }

        public void setT(String t) {
            this.t = t;
        }
    }
}
