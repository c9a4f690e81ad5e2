/*
 * Tests the splash screen: where it goes and how the ads it downloads are cached and shown. The
 * splash starts DownAdService; the tests run that service by hand with the same intent and wait
 * for its files to appear under ads/en in the app's files folder. A second splash launch then
 * shows a cached ad with its countdown before moving on to login. The second test publishes an ad
 * whose image the server does not have and checks that only the ads with images are stored.
 */
package com.app.mixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.app.mixpay.receiver.DownAdService;
import com.app.mixpay.ui.LoginActivity;
import com.app.mixpay.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import backend.MineRoutes;

/** The start: the launcher screen, the ads it caches and shows, and where it leaves for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The test ends the screens it left. */
    @After
    public void endScreens() {
        Steps.endScreens();
    }

    @Test
    public void splashCachesTheServersAdsShowsOneWithItsCountdownThenLogsIn() throws Exception {
        Steps.backend();
        SplashActivity first = Steps.launch(SplashActivity.class, new Intent());
        // No ad is cached yet: no countdown, and the splash leaves for the login after a second.
        assertEquals(View.GONE, first.findViewById(R.id.activity_splash_ad_counter).getVisibility());
        // The service intent is kept, so the service can be run by hand with it.
        Intent service = shadowOf(first).getNextStartedService();
        assertEquals(DownAdService.class.getName(), service.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), Steps.awaitStarted(first).getComponent().getClassName());

        // The download can end after this call returns, so the file count is awaited below.
        Robolectric.buildIntentService(DownAdService.class, service).create().startCommand(0, 1);
        File[] cached = new File(first.getFilesDir(), "ads/en").listFiles();
        Steps.await(() -> new File(first.getFilesDir(), "ads/en").list().length == 1);
        cached = new File(first.getFilesDir(), "ads/en").listFiles();
        // The one cached file is named either otc_en.png or card_en.png and is not empty.
        assertTrue(cached[0].getName(), cached[0].getName().matches("(otc|card)_en\\.png"));
        assertTrue(cached[0].length() > 0);

        SplashActivity splash = Steps.launch(SplashActivity.class, new Intent());
        // With an ad cached, the ad area is visible.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_splash_ad_rl).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Steps.text(splash, R.id.activity_splash_ad_counter).endsWith(splash.getString(R.string.Skip)));
        // One second in, the countdown reads "… Skip" and nothing has been started yet.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // Five more seconds and the splash starts the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdWhoseImageTheServerDoesNotHaveIsNotCached() throws Exception {
        Steps.backend();
        // Published with an image address the server answers with "not found".
        MineRoutes.publishWebAd("1", "https://api.example/images/ads/event_en.webp", "https://www.service.example/h5mixapp/event");
        SplashActivity splash = Steps.launch(SplashActivity.class, new Intent());
        Intent service = shadowOf(splash).getNextStartedService();
        File folder = new File(splash.getFilesDir(), "ads/en");
        // Each of the first two runs stores one more file; count is copied to a final local for
        // the lambda.
        for (int stored = 1; stored <= 2; stored++) {
            Robolectric.buildIntentService(DownAdService.class, service).create().startCommand(0, 1);
            int count = stored;
            Steps.await(() -> folder.list().length == count);
        }
        // The third run asks for the published ad, whose image the server answers with "not found".
        Robolectric.buildIntentService(DownAdService.class, service).create().startCommand(0, 1);
        // Two settles give the third run time to finish before the folder is checked again.
        Steps.settle();
        Steps.settle();
        // Still two files: the ad with no image left nothing behind.
        assertEquals(2, folder.list().length);
    }
}
