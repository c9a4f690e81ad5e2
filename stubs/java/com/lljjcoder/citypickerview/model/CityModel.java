// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: a city, its name and its districts.
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class CityModel {

    private final String name;
    private final List<DistrictModel> districts = new ArrayList<>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districts;
    }
}
