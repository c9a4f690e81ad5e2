package com.app.mixpay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.ui.MainActivity;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.PinDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the job tests share: the backend stand-in, a stored login, launching a screen, waiting for an answer. */
public final class Steps {

    /** The screens this test started through start() or launch(). */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private Steps() {
    }

    /**
     * Starts the backend stand-in (once per JVM) and forgets what earlier tests left in it. The app starts afresh as a
     * new process would: PrefsHelper's cached preferences and ToastUtils' context belong to an earlier test's application.
     */
    public static void backend() throws Exception {
        backend.Backend.start();
        backend.Backend.reset();
        // The field must be named instance. A rename makes getDeclaredField throw
        // NoSuchFieldException, and the same holds for context below.
        java.lang.reflect.Field prefs = PrefsHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        java.lang.reflect.Field toastContext = ToastUtils.class.getDeclaredField("context");
        toastContext.setAccessible(true);
        toastContext.set(null, MyApp.getInstance());
        // MyApp's statics hold what earlier answers set (feature flags, real-name status, ...): a new process has none.
        for (java.lang.reflect.Field f : MyApp.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // instance is kept because it is this test's application, the one ToastUtils was just
            // given. Finals cannot be set, so they are left as they are.
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getName().equals("instance")) {
                f.setAccessible(true);
                // A Map is emptied in place, not replaced, so a static map left null would throw
                // NullPointerException here.
                if (java.util.Map.class.isAssignableFrom(f.getType())) {
                    ((java.util.Map<?, ?>) f.get(null)).clear();
                } else {
                    // Only boolean, int and reference fields can take these values. A static long,
                    // double or other primitive would make set throw IllegalArgumentException.
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }

    /** The phone the app stores after a login, as "+area-number". */
    public static void loggedIn(String phone) {
        PrefsHelper.getInstance().putString("PHONE", phone);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /** Sets up the screen as the system starts it, and keeps its controller to end it with the test. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, as for a screen the system
        // starts.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen;
    }

    /**
     * Ends the screens the test left (pause, stop, destroy, as the system ends them), so that no thread of theirs runs
     * on into the next test: MainActivity's device check stops once it is destroyed.
     */
    public static void endScreens() {
        // Copied and emptied before closing, so a close that throws still leaves nothing for the
        // next test to close again.
        List<ActivityController<?>> left = new ArrayList<>(screens);
        screens.clear();
        for (ActivityController<?> screen : left) {
            screen.close();
        }
    }

    /**
     * Runs the main looper, its clock going with the real one, letting network answers arrive, until the condition
     * holds (10 s at most).
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is in real time, because network answers arrive on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // 20 ms on the looper and 20 ms of sleep keep the two clocks close. The condition is
            // read after idling, so an answer just posted is seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Fails with a plain message rather than letting the test go on to a null later.
        fail("the app did not get there in 10 s");
    }

    /** Waits until every call the app has made is answered and its answer handled: the screen has settled. */
    public static void settle() {
        // client is read by reflection from HttpClient. Its dispatcher counts the calls still
        // running or waiting.
        okhttp3.Dispatcher calls = ReflectionHelpers.<okhttp3.OkHttpClient>getField(HttpClient.instance(), "client").dispatcher();
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // An answer may have posted its handling to the main looper just before the count reached
        // zero; idle runs that handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list to refresh, and again a millisecond later while the first answer is still on its way (the main
     * looper runs neither answer before both are asked for); then lets both answers in.
     */
    public static void refreshTwice(SwipeRefreshLayout layout) {
        // The listener the app set, called directly in place of a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(layout, "mListener");
        // Earlier answers come in first, so only the two refreshes are in flight.
        settle();
        pull.onRefresh();
        // The second pull comes 1 ms later on the app's clock with no looper run in between, so
        // neither answer is handled before both calls are made.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        pull.onRefresh();
        settle();
    }

    /** Waits for the screen to start another one, and returns its Intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the Intent off the queue, so each call returns the next one
        // started. The array carries it out of the lambda.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast with this text among those shown (ToastUtils shows its own layout). */
    public static void awaitToast(String text) {
        // Every toast shown must use ToastUtils' layout, since one without toast_view_content
        // makes the lookup null.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
                text.equals(((TextView) t.getView().findViewById(R.id.toast_view_content)).getText().toString())));
    }

    /** The newest PIN dialog that is showing, whatever dialog came after it, or null. */
    public static PinDialog showingPin() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, because a dismissed PIN dialog stays in the list and isShowing picks the
        // one still open.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof PinDialog && shown.get(i).isShowing()) {
                return (PinDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Types the PIN into the PIN dialog once it shows. */
    public static void typePin(String pin) {
        await(() -> showingPin() != null);
        ((TextView) showingPin().findViewById(R.id.dialog_pin_input_et)).setText(pin);
    }

    /**
     * The way a user takes from the mine page: the main screen, once its home page has the back end's flags (the
     * electricity entry follows powerchargeprice, on in the reference data), its mine tab, then the entry. Returns the
     * Intent of the screen the entry starts.
     */
    public static Intent fromMinePage(int entry) {
        MainActivity main = launch(MainActivity.class, new Intent());
        await(() -> MyApp.powerChargePriceEnabled);
        tap(main, R.id.activity_main_mine_rl);
        // The mine page must be shown before its entry can be tapped.
        await(() -> main.findViewById(entry).isShown());
        tap(main, entry);
        return awaitStarted(main);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Runs the click listener at once on this thread. Anything it posts waits for the next
        // looper run.
        view.performClick();
    }
}
