// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview, names as the callers use them), which the registry does not serve: a district, a = its name, b = its zip code.
package com.lljjcoder.citypickerview.b;

public class b_2 {

    private final String name;
    private final String zipcode;

    public b_2(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String a() {
        return name;
    }

    public String b() {
        return zipcode;
    }
}
