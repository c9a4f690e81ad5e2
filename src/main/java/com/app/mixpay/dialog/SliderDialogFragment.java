package com.app.mixpay.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.mixpay.R;
import com.app.mixpay.listener.SliderCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slider check before an SMS code is sent. Dragging the slider to the end closes the dialog and
 * passes the check result as JSON text to the callback, which sends it on with the code request;
 * letting go earlier puts the slider back.
 */
public class SliderDialogFragment extends DialogFragment {

    /**
     * Held only in a field, so it is lost when the dialog is recreated, for example on rotation. A
     * pass then reaches no one.
     */
    private SliderCallback callback;

    public void setCallback(SliderCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_slider_check, container, false);
        SeekBar slider = view.findViewById(R.id.dialog_slider_check_bar);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag to the very end passes. For example, with max 100, letting go at 99
                // puts the slider back to 0.
                if (seekBar.getProgress() < seekBar.getMax()) {
                    seekBar.setProgress(0);
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("sliderResult", "pass");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed before the callback runs, so the callback finds the dialog already
                // closing.
                dismiss();
                // Without a callback, the dialog still closes and the pass is dropped.
                if (callback != null) {
                    callback.onSliderPassed(result.toString());
                }
            }
        });
        return view;
    }
}
