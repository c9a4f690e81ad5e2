package com.app.mixpay;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's part: on a phone SystemClock.sleep only waits, while Robolectric's moves the shared clock on by the time
 * slept, so MainActivity's device check (5 s on its own thread before each call) would fire every timer of the screen
 * under test. Here it waits in real time, as the tests' clock goes. Registered in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            // Blocks only the calling thread for real time, so the paused looper clock stays put
            // and no timer becomes due.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the sleeping thread's code can still see it and stop.
            Thread.currentThread().interrupt();
        }
    }
}
