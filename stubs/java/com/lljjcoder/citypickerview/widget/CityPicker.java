// Stand-in for the CityPickerView library (com.lljjcoder.citypickerview), which the registry does not serve: a province/city/district picker, a PopupWindow with three lists read from the app's province_data.xml asset.
package com.lljjcoder.citypickerview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lljjcoder.citypickerview.model.CityModel;
import com.lljjcoder.citypickerview.model.DistrictModel;
import com.lljjcoder.citypickerview.model.ProvinceModel;
import com.lljjcoder.citypickerview.utils.XmlParserHandler;
import com.lljjcoder.citypickerview.widget.wheel.adapters.AbstractWheelAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Shows a full-screen PopupWindow whose three columns are ListViews picked by tapping, not the
 * scrolling wheels of the library's picker, filled from the app's province_data.xml asset. Picking
 * a province refills cities and districts with their first entries selected; picking a city
 * refills districts. A wrap-around column repeats its names 1000 times and opens mid-way: with 34
 * names, the third one wanted and 5 rows visible, setSelection gets 34*500+2-2 = 17000. OK and
 * Cancel both dismiss the popup first; OK reports the selected names and the selected district's
 * zip code, each empty when its list is empty.
 */
public class CityPicker {

    /** Hears the choice: onSelected(province, city, district, zip code), or onCancel. */
    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    /** Builds the picker; build() makes it. */
    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private String title = "";
        private int backgroundPop = 0xa0000000;
        private String titleBackgroundColor = "#E9E9E9";
        private String titleTextColor = "#000000";
        private String confirmTextColor = "#000000";
        private String cancelTextColor = "#000000";
        private String province = "";
        private String city = "";
        private String district = "";
        private int textColor = Color.BLACK;
        private boolean provinceCyclic;
        private boolean cityCyclic;
        private boolean districtCyclic;
        private int visibleItems = 5;
        private int itemPadding = 5;
        private boolean onlyProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        /** Text size of the rows, in sp. */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /** Title text. */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Colour behind the picker. */
        public Builder backgroundPop(int backgroundPop) {
            this.backgroundPop = backgroundPop;
            return this;
        }

        /** Colour of the title bar. */
        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        /** Colour of the title text. */
        public Builder titleTextColor(String color) {
            titleTextColor = color;
            return this;
        }

        /** Colour of the confirm button. */
        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        /** Colour of the cancel button. */
        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        /** Province shown first. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        /** City shown first. */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /** District shown first. */
        public Builder district(String district) {
            this.district = district;
            return this;
        }

        /** Colour of the row text. */
        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Whether the province list wraps around. */
        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        /** Whether the city list wraps around. */
        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        /** Whether the district list wraps around. */
        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        /** Rows visible in each list. */
        public Builder visibleItemsCount(int visibleItems) {
            this.visibleItems = visibleItems;
            return this;
        }

        /** Space above and below each row, in dp. */
        public Builder itemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
            return this;
        }

        /** Hides the district list. */
        public Builder onlyShowProvinceAndCity(boolean onlyProvinceAndCity) {
            this.onlyProvinceAndCity = onlyProvinceAndCity;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    /** How many times the names repeat in a list that wraps around. */
    private static final int LOOPS = 1000;

    private final Builder config;
    private final List<ProvinceModel> provinces;
    private final PopupWindow popup;
    private final Column provinceColumn;
    private final Column cityColumn;
    private final Column districtColumn;
    private OnCityItemClickListener listener;

    private CityPicker(Builder config) {
        this.config = config;
        Context context = config.context;
        try (InputStream in = context.getAssets().open("province_data.xml")) {
            XmlParserHandler handler = new XmlParserHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            provinces = handler.getDataList();
        } catch (Exception e) {
            throw new IllegalStateException("province_data.xml could not be read", e);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.setBackgroundColor(config.backgroundPop);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        root.addView(panel, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
        TextView cancel = barText("Cancel", config.cancelTextColor);
        TextView title = barText(config.title, config.titleTextColor);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText("OK", config.confirmTextColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(confirm);
        panel.addView(bar, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout columns = new LinearLayout(context);
        panel.addView(columns, new LinearLayout.LayoutParams(-1, config.visibleItems * rowHeight()));
        provinceColumn = new Column(columns, config.provinceCyclic);
        cityColumn = new Column(columns, config.cityCyclic);
        districtColumn = new Column(columns, config.districtCyclic);
        districtColumn.list.setVisibility(config.onlyProvinceAndCity ? View.GONE : View.VISIBLE);

        List<String> provinceNames = new ArrayList<>();
        for (ProvinceModel province : provinces) {
            provinceNames.add(province.getName());
        }
        provinceColumn.show(provinceNames, config.province);
        showCities(config.city, config.district);

        popup = new PopupWindow(root, -1, -1, true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    List<DistrictModel> districts = city().getDistrictList();
                    String zipcode = districts.isEmpty() ? "" : districts.get(districtColumn.selected).getZipcode();
                    listener.onSelected(provinceColumn.name(), cityColumn.name(), districtColumn.name(), zipcode);
                }
            }
        });
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        popup.showAtLocation(((Activity) config.context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private CityModel city() {
        return provinces.get(provinceColumn.selected).getCityList().get(cityColumn.selected);
    }

    private void showCities(String city, String district) {
        List<String> names = new ArrayList<>();
        for (CityModel each : provinces.get(provinceColumn.selected).getCityList()) {
            names.add(each.getName());
        }
        cityColumn.show(names, city);
        showDistricts(district);
    }

    private void showDistricts(String district) {
        List<String> names = new ArrayList<>();
        for (DistrictModel each : city().getDistrictList()) {
            names.add(each.getName());
        }
        districtColumn.show(names, district);
    }

    private TextView barText(String text, String color) {
        TextView view = new TextView(config.context);
        int padding = dp(12);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(16);
        return view;
    }

    private int rowHeight() {
        float text = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize, config.context.getResources().getDisplayMetrics());
        return (int) (text * 1.4f) + 2 * dp(config.itemPadding);
    }

    private int dp(int value) {
        return (int) (value * config.context.getResources().getDisplayMetrics().density);
    }

    /** One list of names; tapping a row selects it. */
    private class Column extends AbstractWheelAdapter {
        final ListView list;
        final boolean cyclic;
        List<String> names = new ArrayList<>();
        int selected;

        Column(LinearLayout parent, boolean cyclic) {
            this.cyclic = cyclic;
            list = new ListView(config.context);
            list.setAdapter(this);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selected = position % names.size();
                    notifyDataSetChanged();
                    if (Column.this == provinceColumn) {
                        showCities(null, null);
                    } else if (Column.this == cityColumn) {
                        showDistricts(null);
                    }
                }
            });
            parent.addView(list, new LinearLayout.LayoutParams(0, -1, 1));
        }

        /** Shows these names with the wanted one (or the first) selected and in the middle. */
        void show(List<String> names, String wanted) {
            this.names = names;
            selected = Math.max(0, names.indexOf(wanted));
            notifyDataSetChanged();
            int row = cyclic ? names.size() * (LOOPS / 2) + selected : selected;
            list.setSelection(Math.max(0, row - config.visibleItems / 2));
        }

        String name() {
            return names.isEmpty() ? "" : names.get(selected);
        }

        @Override
        public int getItemsCount() {
            return cyclic ? names.size() * LOOPS : names.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : new TextView(config.context);
            row.setGravity(Gravity.CENTER);
            row.setHeight(rowHeight());
            row.setTextSize(config.textSize);
            row.setTextColor(config.textColor);
            row.setText(names.get(index % names.size()));
            row.setAlpha(index % names.size() == selected ? 1f : 0.4f);
            return row;
        }
    }
}
