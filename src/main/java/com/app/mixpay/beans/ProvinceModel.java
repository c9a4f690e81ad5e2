/*
 * Holds a province's id and name, both Strings, plus a child list of CityModel entries, forming a
 * two-level tree with plain getters and setters; the list is null until set.
 */
package com.app.mixpay.beans;

import java.util.List;

public class ProvinceModel {
    private String id;
    private String name;
 
    private List<CityModel> child;

    public List<CityModel> getChild() {
        return child;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChild(List<CityModel> child) {
        this.child = child;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
