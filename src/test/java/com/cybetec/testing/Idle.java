package com.cybetec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import java.util.concurrent.Callable;

/**
 * Runs the paused main looper, its clock moving on (animations and delayed posts run), until a
 * condition holds (loopj answers arrive on it), or fails.
 */
public final class Idle {
    private Idle() {
    }

    public static void until(Callable<Boolean> condition) {
        until(condition, 10000);
    }

    public static void until(Callable<Boolean> condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                boolean met;
                // The stand-in's threads change its tables under this lock; conditions read them.
                synchronized (Backend.db()) {
                    met = Boolean.TRUE.equals(condition.call());
                }
                if (met) return;
                if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in " + millis + " ms");
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
