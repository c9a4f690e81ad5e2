/*
 * Holds one asset entry as serializable mutable state with six fields, plain getters and setters,
 * and a toString.
 */
package com.app.mixpay.beans;

import java.io.Serializable;
import java.math.BigDecimal;

public class PropertyBean implements Serializable {
    private String nickName;
    private String fillName;
    /**
     * amount is a BigDecimal, while price and volume are Strings, so computing with them means
     * parsing price and volume first; amount is null until set, not zero.
     */
    private BigDecimal amount;
    private String price;
    /**
     * An int count defaults to 0 and accepts negatives.
     */
    private int count;
    private String volume;

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getFillName() {
        return fillName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPrice() {
        return price;
    }

    public String getVolume() {
        return volume;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFillName(String fillName) {
        this.fillName = fillName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // The BigDecimal is printed through its toString, which keeps scale, so an amount of 2.50
        // shows as amount=2.50.
        return "PropertyBean{" +
                "nickName='" + nickName + '\'' +
                ", fillName='" + fillName + '\'' +
                ", amount=" + amount +
                ", price='" + price + '\'' +
                ", count=" + count +
                '}';
    }
}
