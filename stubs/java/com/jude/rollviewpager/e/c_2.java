// Stand-in for the RollViewPager library (com.jude.rollviewpager, names as the callers use them), which the registry does not serve: a pager adapter that makes each page's view: b = the view for a position, a = the page count.
package com.jude.rollviewpager.e;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public abstract class c_2 extends PagerAdapter {

    public abstract View b(ViewGroup container, int position);

    public abstract int a();

    @Override
    public int getCount() {
        return a();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = b(container, position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
