// Stand-in for the LoopView library (com.weigan.loopview), which the registry does not serve: hears which item the wheel selects.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
