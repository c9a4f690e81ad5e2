/*
 * Pairs an address String with a BigDecimal balance, with plain accessors and a toString.
 */
package com.app.mixpay.beans;

import java.math.BigDecimal;

public class USDTBalanceBean {

    private String address;
    private BigDecimal balance;

    public String getAddress() {
        return address;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        // BigDecimal keeps scale, so address "a" with balance 1.50 prints
        // USDTBalanceBean{address='a', balance=1.50}; an unset balance prints null.
        return "USDTBalanceBean{" +
                "address='" + address + '\'' +
                ", balance=" + balance +
                '}';
    }
}
