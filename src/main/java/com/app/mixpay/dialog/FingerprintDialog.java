/*
 * Runs a fingerprint scan bound to a caller-supplied Cipher inside a DialogFragment and reports
 * the outcome through VerifyListener. setCipher() and setListener() belong before showing, since
 * the cipher is read when the dialog resumes. A scan starts in every onResume and is cancelled in
 * every onPause and by the cancel view, so leaving and returning to the screen starts a fresh
 * scan. Success and a lockout error go to the listener, or else to a host activity that implements
 * it, and then close the dialog; other errors, failed touches and help hints only update the error
 * text.
 */
package com.app.mixpay.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.mixpay.R;
import com.app.mixpay.listener.VerifyListener;

import javax.crypto.Cipher;

public class FingerprintDialog extends DialogFragment {

    /**
     * Kept from onAttach so callbacks can fall back to the host activity when no listener is set.
     */
    private Activity activity;
    private FingerprintManager fingerprintManager;

    private TextView errorView;
    private Cipher cipher;
    private CancellationSignal cancellationSignal;
    private VerifyListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach ( context );
        this.activity = getActivity ();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        // FingerprintManager exists from API 23, which the lint suppression assumes.
        fingerprintManager = getContext ().getSystemService ( FingerprintManager.class );
        // setStyle must run before the dialog is created, which onCreate guarantees.
        setStyle ( DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate ( R.layout.fingerprint_dialog, container, false );

        errorView = view.findViewById ( R.id.error_msg );

        TextView cancelTv = view.findViewById ( R.id.cancel );
        cancelTv.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Cancelling here stops the sensor before onPause runs; onPause then finds no
                // signal and does nothing.
                dismiss ();
                cancelAuthentication ();
            }
        } );
        return view;
    }

    @Override
    public void onPause() {
        super.onPause ();
        cancelAuthentication ();
    }

    @Override
    public void onResume() {
        super.onResume ();
        authenticate ( cipher );
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private void authenticate(Cipher cipher) {
        // Each scan keeps its own signal: once this dialog cancels it, that scan's error callback
        // does not overwrite the message or report an error, even after a newer scan started.
        final CancellationSignal signal = new CancellationSignal ();
        cancellationSignal = signal;
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject ( cipher );
        // Flags are 0 and the handler is null, so callbacks arrive on the main looper and may
        // touch views directly.
        fingerprintManager.authenticate ( cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback () {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!signal.isCanceled ()) {
                    errorView.setText ( errString );
                    // Only the lockout error is passed on and closes the dialog. Other errors just
                    // show their text.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        if (listener != null) {
                            listener.onFailed ( errString.toString () );
                            dismiss ();
                        } else if (activity instanceof VerifyListener) {
                            ((VerifyListener) activity).onFailed ( errString.toString () );
                            dismiss ();
                        }
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger is not final; the sensor keeps listening and the user can
                // try again.
                errorView.setText ( getString ( R.string.Finger_identify_failed ) );
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                errorView.setText ( helpString );
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (listener != null) {
                    listener.onSuccess ();
                    dismiss ();
                } else if (activity instanceof VerifyListener) {
                    ((VerifyListener) activity).onSuccess ();
                    dismiss ();
                }
            }
        }, null );

    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }


    @SuppressLint("NewApi")
    private void cancelAuthentication() {
        // Clearing the field makes a second call, such as onPause after the cancel view, do
        // nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel ();
            cancellationSignal = null;
        }
    }

}
