// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview, names as the callers use them), which the registry does not serve: a wheel adapter, a(int, View, ViewGroup) = the row view, a() = the row count; it serves a ListView.
package com.lljjcoder.citypickerview.widget.wheel.h;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class a extends BaseAdapter {

    public abstract View a(int index, View convertView, ViewGroup parent);

    public abstract int a();

    @Override
    public int getCount() {
        return a();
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
        return a(position, convertView, parent);
    }
}
