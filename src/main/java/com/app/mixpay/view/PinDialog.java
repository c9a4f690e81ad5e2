/*
 * Shows a PIN entry dialog whose title can be set before or after it opens. Once the text reaches
 * six characters the dialog dismisses itself and passes the typed text to the callback. The title
 * is stored in a field and applied in onCreate when it was set earlier.
 */
package com.app.mixpay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.listener.ResultCallback;

/**
 * Asks for the 6-digit security PIN. As soon as six digits are typed the dialog closes and hands
 * the raw PIN (a String) to the callback; callers hash it themselves.
 */
public class PinDialog extends Dialog {

    /**
     * Invoked once per dialog at most: dismissing on the sixth character ends further input.
     */
    private final ResultCallback<Object> callback;
    private TextView titleText;
    private String title;

    public PinDialog(Context context, ResultCallback<Object> callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pin_input);
        titleText = findViewById(R.id.dialog_pin_input_title);
        // A title set before the first show is applied here; without one the layout's own title
        // text stays.
        if (title != null) {
            titleText.setText(title);
        }
        EditText pinEdit = findViewById(R.id.dialog_pin_input_et);
        pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Triggers only when the length becomes exactly 6, whatever characters were typed;
                // the layout decides which keys are allowed.
                if (s.length() == 6) {
                    // Dismissed before the callback runs, so a callback that opens another dialog
                    // or screen finds this one already closing.
                    dismiss();
                    callback.onResult(s.toString());
                }
            }
        });
    }

    public void setTitle(String title) {
        // Stored for onCreate when called early, and applied to the view directly once it exists.
        this.title = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }
}
