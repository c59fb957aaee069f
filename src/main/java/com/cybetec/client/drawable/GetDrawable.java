/*
 * Builds a new GradientDrawable on each call, filled with one ColorHelper colour and with rounded
 * corners. Each public getter only picks the colour for badge. Because every call returns a new
 * instance, views never share drawable state.
 */
package com.cybetec.client.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.cybetec.client.hashtag.ColorHelper;

/**
 * Rounded status badges in the ColorHelper colours, built in code (no Context needed).
 */
public class GetDrawable {

    public static Drawable getOrange() {
        return badge(ColorHelper.orange);
    }

    public static Drawable getAccent() {
        return badge(ColorHelper.accent);
    }

    public static Drawable getGreen() {
        return badge(ColorHelper.green);
    }

    public static Drawable getRed() {
        return badge(ColorHelper.red);
    }

    private static Drawable badge(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is 12 pixels on every screen; it is not scaled by density.
        drawable.setCornerRadius(12f);
        return drawable;
    }
}
