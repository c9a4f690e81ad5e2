package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mixpay.ui.LoginActivity;
import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;

/** The account jobs (issue 7): sign-up and login, passwords, fingerprint, agreements, update, one device, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String HK = "+852-51234567";

    @Before
    public void setUp() throws Exception {
        Steps.backend();
    }

    @Test
    public void signUpWithAnSmsCodeSetsAPasswordAndOpensTheMainScreen() {
        LoginActivity login = Steps.launch(LoginActivity.class, new Intent());
        pickArea(login, "+852");
        Steps.type(login, R.id.activity_login_phone_et, "51234567");
        String code = sendCode(login, HK);
        assertTrue(Steps.text(login, R.id.activity_login_code_tv), Steps.text(login, R.id.activity_login_code_tv).matches("5\\ds"));

        Steps.type(login, R.id.activity_login_code_et, code);
        Steps.tap(login, R.id.activity_login_login_tv);
        // A new user (status 11) is asked for a 6-digit password.
        Steps.await(() -> login.findViewById(R.id.activity_login_security_code_view).getVisibility() == View.VISIBLE);
        Steps.type(login, R.id.activity_login_security_et, "258147");

        awaitStarted(login, MainActivity.class);
        assertEquals(HK, PrefsHelper.getInstance().getString("PHONE"));
        assertEquals(AccountRoutes.md5("258147"), AccountRoutes.token(HK));
        assertNull("the code serves once", Backend.lastSmsCode(HK));
    }

    // ---- steps of this class ----

    /** Waits for the screen to start this activity (passing over the permission requests it starts on the way). */
    static Intent awaitStarted(android.app.Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        Steps.await(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the area field and picks the row with this code from the list the server sent. */
    static void pickArea(LoginActivity login, String code) {
        Steps.tap(login, R.id.activity_login_area_rl);
        Steps.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        RecyclerView list = content.findViewById(R.id.popup_pay_and_receive_recycler);
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layOut(content);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.adapter_area_code_code)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(code, Steps.text(login, R.id.activity_login_area_tv));
    }

    /** Taps "get code", drags the slider to its end, and returns the code the stand-in texted. */
    static String sendCode(LoginActivity login, String phone) {
        Steps.tap(login, R.id.activity_login_code_tv);
        slide(login);
        Steps.await(() -> Backend.lastSmsCode(phone) != null);
        Steps.await(() -> Steps.text(login, R.id.activity_login_code_tv).endsWith("s"));
        return Backend.lastSmsCode(phone);
    }

    static void slide(androidx.fragment.app.FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment slider = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
        SeekBar bar = slider.getView().findViewById(R.id.dialog_slider_check_bar);
        layOut(slider.getView());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
