// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview, names as the callers use them), which the registry does not serve: a province, b = its name, a = its cities.
package com.lljjcoder.citypickerview.b;

import com.lljjcoder.citypickerview.model.CityModel;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final String name;
    private final List<CityModel> cities = new ArrayList<>();

    public c_2(String name) {
        this.name = name;
    }

    public String b() {
        return name;
    }

    public List<CityModel> a() {
        return cities;
    }
}
