/*
 * Shows a modal spinner dialog whose message can be set before or after it is first shown. The
 * message is stored in a field and applied once the views exist, and the text line is hidden
 * whenever the message is null or empty.
 */
package com.app.mixpay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.mixpay.R;

/**
 * A progress dialog: a spinner with an optional line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;
    private String message;

    public LoadingDialog(Context context) {
        super(context);
        // Back and outside touches do not close it; the caller has to dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_progress);
        if (getWindow() != null) {
            // Lets the layout's own background show instead of the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageText = findViewById(R.id.dialog_loading_progress_message);
        // Applies any message stored by setMessage before the first show.
        showMessage();
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the view does not exist yet; the message is only stored and shown once
        // the dialog builds its views.
        if (messageText != null) {
            showMessage();
        }
    }

    /**
     * Requires messageText to exist, so it is only called after onCreate.
     */
    private void showMessage() {
        messageText.setText(message);
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
