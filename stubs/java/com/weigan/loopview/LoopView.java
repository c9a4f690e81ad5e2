// Stand-in for the LoopView library (com.weigan.loopview), which the registry does not serve: a wheel of text items on a ListView; tapping an item selects it, and the list wraps around unless setNotLoop() is called.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike LoopView, which draws its own wheel and selects whichever item comes to rest in the
 * middle after a scroll or fling, this stub is a plain scrolling list where only a tap selects an
 * item and calls the listener. Its wrap-around also ends after LOOPS repetitions of the items
 * rather than going on without end.
 */
public class LoopView extends ListView {

    /** How many times the items repeat while the wheel wraps around. */
    private static final int LOOPS = 1000;

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int visibleCount = 7;
    private float textSize = 16;
    private int current;
    private com.weigan.loopview.OnItemSelectedListener listener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return loop ? items.size() * LOOPS : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position % items.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(textSize);
            row.setHeight(rowHeight());
            row.setText((String) getItem(position));
            row.setTextColor(position % items.size() == current ? Color.BLACK : Color.GRAY);
            return row;
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentPosition(position % items.size());
                if (listener != null) {
                    listener.onItemSelected(current);
                }
            }
        });
    }

    public void setListener(com.weigan.loopview.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Stops the wheel wrapping around. */
    public void setNotLoop() {
        loop = false;
        adapter.notifyDataSetChanged();
    }

    public void setItemsVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void setItems(List<String> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /** Selects this item and puts it in the middle of the wheel. */
    public void setCurrentPosition(int position) {
        current = position;
        adapter.notifyDataSetChanged();
        int row = loop ? items.size() * (LOOPS / 2) + position : position;
        setSelection(Math.max(0, row - visibleCount / 2));
    }

    /** Text size in sp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        adapter.notifyDataSetChanged();
        requestLayout();
    }

    private int rowHeight() {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()) * 2.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(visibleCount * rowHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
