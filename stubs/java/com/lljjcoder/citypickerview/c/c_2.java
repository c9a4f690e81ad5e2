// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview, names as the callers use them), which the registry does not serve: reads province_data.xml (<province name><city name><district name zipcode/>...) with SAX; a = the provinces read.
package com.lljjcoder.citypickerview.c;

import com.lljjcoder.citypickerview.model.CityModel;
import com.lljjcoder.citypickerview.model.DistrictModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends DefaultHandler {

    private final List<com.lljjcoder.citypickerview.model.ProvinceModel> provinces = new ArrayList<>();
    private com.lljjcoder.citypickerview.model.ProvinceModel province;
    private CityModel city;

    public List<com.lljjcoder.citypickerview.model.ProvinceModel> a() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = attributes.getValue("name");
        if ("province".equals(qName)) {
            province = new com.lljjcoder.citypickerview.model.ProvinceModel(name);
            provinces.add(province);
        } else if ("city".equals(qName)) {
            city = new CityModel(name);
            province.getCityList().add(city);
        } else if ("district".equals(qName)) {
            city.getDistrictList().add(new DistrictModel(name, attributes.getValue("zipcode")));
        }
    }
}
