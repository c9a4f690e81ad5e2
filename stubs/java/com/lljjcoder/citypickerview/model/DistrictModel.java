// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: a district, its name and its zip code.
package com.lljjcoder.citypickerview.model;

public class DistrictModel {

    private final String name;
    private final String zipcode;

    public DistrictModel(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
