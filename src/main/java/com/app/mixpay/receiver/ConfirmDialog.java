/*
 * Shows a confirm dialog with a title, a confirm button, a cancel button and a progress bar, and
 * reports each press to the listener as a position: 1 for confirm, 0 for cancel. After a confirm,
 * the button shows the downloading text and stays disabled, so the same dialog can't be confirmed
 * twice. The progress bar is public so the owner can show it and fill it while a download runs.
 */
package com.app.mixpay.receiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.mixpay.R;

import dialog.BaseDialog;
import listener.OnDialogClickListener;

public class ConfirmDialog extends BaseDialog {

    private TextView titleView;

    private TextView sureView;

    OnDialogClickListener listener;

    private TextView cancelView;

    /**
     * Public so the owner can make it visible and set its progress directly, as the update flow
     * does.
     */
    public ProgressBar progressBar;
    private Context context;

    public ConfirmDialog(Context context, OnDialogClickListener listener) {
        super(context, listener);
        this.context=context;
        this.listener = listener;

        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_confirm,  null);
        sureView =  contentView.findViewById(R.id.dialog_confirm_sure);
        cancelView =  contentView.findViewById(R.id.dialog_confirm_cancle);
        titleView =  contentView.findViewById(R.id.dialog_confirm_title);
        progressBar=contentView.findViewById(R.id.dialog_confirm_progress);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener hears the confirm before the button is disabled, and nothing here
                // enables it again.
                listener.onDialogClick(1);
                sureView.setText(context.getString(R.string.downloading));
                sureView.setEnabled(false);

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener hears position 0, so the listener finds
                // it already dismissed.
                dismiss();
                listener.onDialogClick(0);
                cancel();
            }
        });

        super.setContentView(contentView);


    }

    @Override
    public BaseDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setTextSize(16);
        return this;
    }
}
