/*
 * Supplies a list of strings as rows of a wheel picker. A view handed in by the wheel is reused,
 * and date_pick_item is inflated only when none is given.
 */
package com.app.mixpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mixpay.R;

import java.util.List;

/**
 * Wheel adapter for the date picker: getItem(int, View, ViewGroup) builds a row and
 * getItemsCount() returns the row count.
 */
public class DatePickerAdapter extends com.lljjcoder.citypickerview.widget.wheel.adapters.AbstractWheelAdapter {

    private Context context;
    private List<String> items;

    public DatePickerAdapter(List<String> items,Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public View getItem(int i, View view, ViewGroup viewGroup) {
        // A reused view keeps everything except its text, which is replaced for the new index.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.date_pick_item,null);
        }
        TextView tv = view.findViewById(R.id.date_item_tv);
        tv.setText(items.get(i));
        return view;
    }

    @Override
    public int getItemsCount() {
        // A null list gives the wheel no rows.
        if(items != null){
            return items.size();
        }
        return 0;
    }
}
