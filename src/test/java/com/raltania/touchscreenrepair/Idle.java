package com.raltania.touchscreenrepair;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, with short real sleeps for the app's own threads, until a condition holds. */
public final class Idle {
    /**
     * Fails with an AssertionError after 30 s. A condition that already holds returns after one
     * idle, with no sleep.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Gives other threads time to finish and post to the main looper; those posts run on
            // the next idle.
            Thread.sleep(20);
        }
    }
}
