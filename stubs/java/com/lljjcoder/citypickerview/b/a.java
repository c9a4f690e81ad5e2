// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview, names as the callers use them), which the registry does not serve: a city, b = its name, a = its districts.
package com.lljjcoder.citypickerview.b;

import com.lljjcoder.citypickerview.model.DistrictModel;

import java.util.ArrayList;
import java.util.List;

public class a {

    private final String name;
    private final List<DistrictModel> districts = new ArrayList<>();

    public a(String name) {
        this.name = name;
    }

    public String b() {
        return name;
    }

    public List<DistrictModel> a() {
        return districts;
    }
}
