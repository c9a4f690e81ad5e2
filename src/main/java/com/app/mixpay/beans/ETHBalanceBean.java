/*
 * Wraps a status, a message and a list of account/balance pairs in one record. ResultBean holds
 * each pair, and balance is kept as a String, so no numeric parsing happens here.
 */
package com.app.mixpay.beans;

import java.util.List;

public class ETHBalanceBean {

    private String message;
    private List<ResultBean> result;
    private String status;

    public String getMessage() {
        return message;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The list reference is stored as passed, so later changes to that list show through
     * getResult. It stays null until this setter is called.
     */
    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class ResultBean {

        private String account;
        private String balance;

        public String getAccount() {
            return account;
        }

        public String getBalance() {
            return balance;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
