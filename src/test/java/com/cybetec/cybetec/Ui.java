package com.cybetec.cybetec;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

/** Test helpers of the cybetec screens: the resource a drawable was made from. */
public final class Ui {
    private Ui() {
    }

    /** The resource a view's background or an ImageView's image was made from. */
    public static int res(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static int back(View view) {
        return res(view.getBackground());
    }
}
