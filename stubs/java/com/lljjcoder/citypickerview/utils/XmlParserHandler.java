// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: reads province_data.xml (<province name><city name><district name zipcode/>...) with SAX; getDataList() = the provinces read.
package com.lljjcoder.citypickerview.utils;

import com.lljjcoder.citypickerview.model.CityModel;
import com.lljjcoder.citypickerview.model.DistrictModel;
import com.lljjcoder.citypickerview.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class XmlParserHandler extends DefaultHandler {

    private final List<ProvinceModel> provinces = new ArrayList<>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getDataList() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = attributes.getValue("name");
        if ("province".equals(qName)) {
            province = new ProvinceModel(name);
            provinces.add(province);
        } else if ("city".equals(qName)) {
            city = new CityModel(name);
            province.getCityList().add(city);
        } else if ("district".equals(qName)) {
            city.getDistrictList().add(new DistrictModel(name, attributes.getValue("zipcode")));
        }
    }
}
