package com.app.mixpay;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's part: Robolectric's ViewAnimator divides by its child count on each flip, where Android's does not, so
 * the home page's bulletin flipper would throw while it is still empty. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class ShadowEmptyFlipper extends ShadowViewAnimator {

    @Implementation
    @Override
    protected void showNext() {
        // With no children there is nothing to flip to, so the call does nothing, as a device
        // does.
        if (realViewGroup.getChildCount() > 0) {
            super.showNext();
        }
    }
}
