/*
 * Starts the app as a phone would, with the back end already up, following it from the launcher
 * activity across up to five screens it starts on its own. Each launch runs the activity through
 * setup, idles the main looper until it starts a next screen or about six seconds of looper time
 * pass, prints the visible texts and saves a PNG of the window. The loop ends at the first screen
 * that starts nothing loadable, which is the one reported.
 */
package com.app.mixpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part. The backend stand-in is up before the app's own start, as on a phone
 * (AccountJobsTest.StartedWithBackend); launches the launcher activity the manifest declares,
 * lets the looper run until the app settles on its next screen, prints each screen and its visible texts, and saves
 * screenshots to target/screenshots. Run alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AccountJobsTest.StartedWithBackend.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launcher intent the manifest declares for this package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // At most five hops, so screens that keep starting each other cannot loop forever.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops when nothing was started or the intent names no component, as there is no
            // class to load then.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = launch(next);
        }
        System.out.println("The app is on " + activity.getClass().getSimpleName());
    }

    private Activity launch(Intent intent) throws Exception {
        // The component's class name is loaded and checked to be an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in order.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Up to 12 rounds of 500 ms of looper time (6 s in all) and 100 ms real sleep for
        // background threads; peek leaves the intent queued for the caller.
        for (int i = 0; i < 12 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        // Runs whatever the last idle made due now, so the texts read are current.
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + cls.getSimpleName() + ":" + texts);
        View root = activity.getWindow().getDecorView();
        // Only a laid-out window with a positive size is drawn, as a bitmap needs both sides above
        // zero.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            // One file per activity class, replaced on each run.
            try (FileOutputStream out = new FileOutputStream(new File(dir, cls.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
