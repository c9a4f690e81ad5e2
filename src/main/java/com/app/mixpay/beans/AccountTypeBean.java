package com.app.mixpay.beans;

/**
 * Account type of a pay plan, with its Chinese and English names.
 */
public class AccountTypeBean {

    /**
     * If these are never set, id reads as 0 and both names read as null.
     */
    private int id;
    private String name;
    private String nameEn;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
