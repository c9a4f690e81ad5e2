/*
 * Wraps the platform BiometricPrompt for a fingerprint check. The prompt is built once in the
 * constructor with a title and a cancel button, and each showPrompt() starts a new authentication
 * whose callbacks run on the activity's main executor. A success or a lockout error goes to the
 * listener from setListener if one is set, otherwise to the activity when it implements
 * VerifyListener; with neither, the result is dropped. The listener is read only when a callback
 * fires, so it may be set after showPrompt().
 */
package com.app.mixpay.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.app.mixpay.R;
import com.app.mixpay.listener.VerifyListener;

public class BiometricPromptHelper {

    private Activity activity;
    private BiometricPrompt prompt;
    private VerifyListener listener;

    public BiometricPromptHelper(Activity activity) {
        this.activity = activity;
        prompt = new BiometricPrompt.Builder ( activity )
                .setTitle ( activity.getString ( R.string.verify_fingerprint ) )
                .setDescription ( "" )
                .setSubtitle ( "" )
                .setNegativeButton ( activity.getString ( R.string.cancel ), activity.getMainExecutor (), new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) dialog.dismiss ();

                    }
                } )
                .build ();

    }

    public void showPrompt() {
        // The CancellationSignal is not kept, so the running prompt ends only through success, an
        // error or the user's cancel.
        prompt.authenticate ( new CancellationSignal (), activity.getMainExecutor (), new BiometricPrompt.AuthenticationCallback () {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only the lockout error is reported. Other errors, including the cancel button,
                // produce no callback.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
                    if (listener != null) {
                        listener.onFailed ( errString.toString () );
                    } else if (activity instanceof VerifyListener) {
                        ((VerifyListener) activity).onFailed ( errString.toString () );
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A single non-matching finger is not final: the prompt stays open for another try
                // and nothing is reported.
                super.onAuthenticationFailed ();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp ( helpCode, helpString );
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // An explicit listener takes precedence; the activity is only the fallback
                // receiver.
                if (listener != null)listener.onSuccess ();
                else {
                    if (activity instanceof VerifyListener) {
                        ((VerifyListener) activity).onSuccess ();
                    }
                }
            }
        } );
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }
}
