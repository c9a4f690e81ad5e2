package com.app.mixpay.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "send code" button: while it runs the button shows the seconds left and cannot
 * be clicked; at the end its text comes back and it can be clicked again.
 */
public class SendCodeTimer extends CountDownTimer {

    private TextView textView;
    private CharSequence originalText;

    public SendCodeTimer(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // The label is taken at construction, so the view must show its normal text then. onFinish
        // puts it back.
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The view stays unclickable until onFinish. A cancelled timer never calls onFinish, so it
        // stays that way.
        textView.setClickable(false);
        // Integer division rounds down: 59999 ms left shows "59s".
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
        textView.setClickable(true);
    }
}
