package com.app.mixpay.beans;

/**
 * A city of a ProvinceModel.
 */
public class CityModel {
}
