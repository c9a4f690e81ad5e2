// Stand-in for the RollViewPager library (com.jude.rollviewpager), which the registry does not serve: the page marks under a RollPagerView.
package com.jude.rollviewpager;

public interface HintView {

    /** Shows one mark for each of length pages. */
    void initView(int length, int gravity);

    void setCurrent(int current);
}
