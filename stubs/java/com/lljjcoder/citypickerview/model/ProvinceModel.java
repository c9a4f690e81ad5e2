// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: a province, its name and its cities.
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {

    private final String name;
    private final List<CityModel> cities = new ArrayList<>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cities;
    }
}
