/*
 * Holds one discount entry as a mutable record whose accessors store and return values unchanged.
 * The fields have no access modifier, so other classes in the same package can read and write them
 * directly without going through the setters.
 */
package com.app.mixpay.beans;

public class DiscountBean {
    /**
     * Stored as a plain int; this class does no bit testing or masking.
     */
    int availableProductBitFlg;
    String coin;
    String description;
    String name;
    int type;
    int userVoucherId;
    /**
     * The two validity times are boxed Long, so unlike the int fields they can be null when unset.
     * Unboxing a null one into a long throws NullPointerException.
     */
    Long validEndTime;
    Long validStartTime;
    String value;

    public int getAvailableProductBitFlg() {
        return availableProductBitFlg;
    }

    public String getCoin() {
        return coin;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getUserVoucherId() {
        return userVoucherId;
    }

    public Long getValidEndTime() {
        return validEndTime;
    }

    public Long getValidStartTime() {
        return validStartTime;
    }

    public String getValue() {
        return value;
    }

    public void setAvailableProductBitFlg(int availableProductBitFlg) {
        this.availableProductBitFlg = availableProductBitFlg;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserVoucherId(int userVoucherId) {
        this.userVoucherId = userVoucherId;
    }

    public void setValidEndTime(Long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public void setValidStartTime(Long validStartTime) {
        this.validStartTime = validStartTime;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
