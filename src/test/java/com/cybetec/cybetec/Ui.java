package com.cybetec.cybetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers of the cybetec screens: run the paused main looper (with its clock) until a condition holds. */
public final class Ui {
    private Ui() {
    }

    public static void until(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The resource a view's background or an ImageView's image was made from. */
    public static int res(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static int back(View view) {
        return res(view.getBackground());
    }
}
