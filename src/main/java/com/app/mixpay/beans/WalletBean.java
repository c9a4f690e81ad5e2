/*
 * Holds one wallet record as serializable mutable state: id, coin type, address, name, keystore,
 * mnemonic, insert type, private key, listen and bind flags, phone, price and balance. Each field
 * has a plain getter and setter, and a toString concatenates every field.
 */
package com.app.mixpay.beans;

import java.io.Serializable;

/**
 * Description:钱包实体
 */
public class WalletBean implements Serializable {

    /**
     * id, insert_type, isListen and isBind are boxed Integers that stay null until set, so
     * unboxing an unset one into an int throws NullPointerException.
     */
    private Integer id;
    private String coin_type;
    private String address;
    private String name;
    private String keystore;
    private String mnemonic;
    private Integer insert_type;
    private String privateKey;
    private Integer isListen;
    private Integer isBind;
    private String phone;
    /**
     * price and balance are primitive doubles that default to 0.0, so an unset value cannot be
     * told apart from a real zero, and binary rounding applies.
     */
    private double price;
    private double balance;


    public String getAddress() {
        return address;
    }

    public double getBalance() {
        return balance;
    }

    public String getCoin_type() {
        return coin_type;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInsert_type() {
        return insert_type;
    }

    public Integer getIsBind() {
        return isBind;
    }

    public Integer getIsListen() {
        return isListen;
    }

    public String getKeystore() {
        return keystore;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public double getPrice() {
        return price;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCoin_type(String coin_type) {
        this.coin_type = coin_type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInsert_type(Integer insert_type) {
        this.insert_type = insert_type;
    }

    public void setIsBind(Integer isBind) {
        this.isBind = isBind;
    }

    public void setIsListen(Integer isListen) {
        this.isListen = isListen;
    }

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public String toString() {
        // Null String fields print as 'null' in quotes, null Integer fields print as plain null,
        // and doubles print through Double.toString, so a balance of 0.0 shows as balance=0.0.
        return "WalletBean{" +
                "id=" + id +
                ", coin_type='" + coin_type + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", keystore='" + keystore + '\'' +
                ", mnemonic='" + mnemonic + '\'' +
                ", insert_type=" + insert_type +
                ", privateKey='" + privateKey + '\'' +
                ", isListen=" + isListen +
                ", isBind=" + isBind +
                ", phone='" + phone + '\'' +
                ", price=" + price +
                ", balance=" + balance +
                '}';
    }
}
