package com.app.mixpay.beans;

/**
 * A code and the label shown for it; used for countries, sexes and occupations.
 */
public class CountryBean {

    private String id;
    private String code;
    private String country;

    /**
     * There are no setters, so all three values are fixed here.
     */
    public CountryBean(String id, String code, String country) {
        this.id = id;
        this.code = code;
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getId() {
        return id;
    }
}
