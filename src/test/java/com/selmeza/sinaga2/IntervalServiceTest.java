/*
 * Drives IntervalService on the paused main looper, advancing virtual time with idleFor to check
 * its repeating toast. No real waiting happens, and toast counts change only when the looper is
 * advanced.
 */
package com.selmeza.sinaga2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmeza.sinaga2.Utilities.IntervalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntervalServiceTest {

    @Test
    public void toastsEveryFiveSecondsWhileRunning() {
        ServiceController<IntervalService> service = Robolectric.buildService(IntervalService.class).create().startCommand(0, 1);
        // Nothing at 4.9 s and a toast after the next 0.1 s pins the first toast to exactly 5 s
        // after start, not to the moment of starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Service is still running", ShadowToast.getTextOfLatestToast());
        // Ten more seconds add the toasts at 10 s and 15 s, three in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ShadowToast.shownToastCount());

        // a second start replaces the loop, and stopping ends it
        service.startCommand(0, 2);
        // The five seconds after the second start add exactly one toast, taking the count from 3
        // to 4; two loops running side by side would have added two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, ShadowToast.shownToastCount());
        service.destroy();
        // With the service destroyed, ten further seconds leave the count at 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
