package com.app.mixpay.view;

import android.content.Context;

import com.jude.rollviewpager.hintview.IconHintView;

/**
 * The banner's page dots: the focused page shows the first drawable, the others the second.
 */
public class IndicatorView extends IconHintView {

    /**
     * Order matters: the focused drawable comes first, the normal one second.
     */
    public IndicatorView(Context context, int focusResId, int normalResId) {
        super(context, focusResId, normalResId);
    }
}
