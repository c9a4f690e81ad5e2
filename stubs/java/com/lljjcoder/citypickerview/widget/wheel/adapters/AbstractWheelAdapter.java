// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: a wheel adapter, getItem(int, View, ViewGroup) = the row view, getItemsCount() = the row count; it serves a ListView.
package com.lljjcoder.citypickerview.widget.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractWheelAdapter extends BaseAdapter {

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    public abstract int getItemsCount();

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position, convertView, parent);
    }
}
