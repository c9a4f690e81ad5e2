/*
 * Dialog fragment for entering a code of at most seven characters and handing it to a
 * MessageCallback. onCreateView inflates the layout, binds the four views, builds a two-colour
 * hint whose trailing part opens ContactUsActivity, and wires the listeners. It does these in that
 * order because the later steps use the fields bound first. Confirming passes the input text,
 * possibly empty, to the callback and closes the dialog; the close image only closes it. A
 * fragment tag of "otc" hides the hint.
 */
package com.app.mixpay.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.mixpay.R;
import com.app.mixpay.listener.MessageCallback;
import com.app.mixpay.ui.ContactUsActivity;

public class InviteCodeDialogFragment extends DialogFragment {
    private ImageView closeImage;

    private EditText codeInput;

    private TextView confirmButton;
    private TextView hintView;

    /**
     * Set through setListener and may stay null, in which case confirm only dismisses.
     */
    private MessageCallback listener;

    private void setListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is passed untrimmed and unvalidated; an empty field yields "".
                    listener.onMessage(codeInput.getText().toString());
                }
                dismiss();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // limit the code to 7 characters
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > 7) {
                        // Writing the text back fires afterTextChanged again, but the new length
                        // is 7, so this branch is not entered a second time. Example: pasting
                        // "ABCDEFGHI" leaves "ABCDEFG" with the cursor moved to position 7, the
                        // end.
                        codeInput.setText(text.substring(0, 7));
                        codeInput.setSelection(7);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a no-title style with the app's dialog theme. setStyle has to run before the
        // dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_invite_code, null);
        bindViews(view);
        setHintText();
        setListeners();
        return view;
    }

    private void setHintText() {
        String dialogDesc = getString(R.string.Prommo_code_detail);
        String serviceDesc = getString(R.string.Contact_your_service);
        String hintStr = new StringBuilder(dialogDesc)
                .append(serviceDesc)
                .toString();
        SpannableString spannableString = new SpannableString(hintStr);
        // The first span covers exactly the description prefix, and the next two cover exactly the
        // appended service text, so only the service part is coloured as a link and tappable.
        // Example: a 20-character prefix and a 10-character suffix give spans [0,20) and [20,30).
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray_color_ly)),
                0, dialogDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.buttonBg)),
                dialogDesc.length(), hintStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(getContext(), ContactUsActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the colour from the foreground span but drops the default link underline.
                ds.setUnderlineText(false);
            }
        }, dialogDesc.length(), hintStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hintView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        // The tag is whatever the caller passed when showing the fragment; "otc" hides the whole
        // hint, contact link included.
        if (TextUtils.equals("otc", getTag())) {
            hintView.setVisibility(View.GONE);
        }
    }

    public void setListener(MessageCallback callback) {
        this.listener = callback;
    }

    private void bindViews(View view) {
        closeImage = view.findViewById(R.id.popup_invite_code_close_img);
        codeInput = view.findViewById(R.id.popup_invite_code_code_et);
        confirmButton = view.findViewById(R.id.popup_invite_code_confirm);
        hintView = view.findViewById(R.id.popup_invite_code_hint);
    }
}
