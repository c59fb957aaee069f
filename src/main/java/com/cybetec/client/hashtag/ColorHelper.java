package com.cybetec.client.hashtag;

/**
 * Status colours as ARGB values (no Context is needed to use them).
 */
public class ColorHelper {
    public static int orange = 0xFFFF9800;
    public static int accent = 0xFF3F51B5;
    public static int green = 0xFF4CAF50;
    public static int red = 0xFFF44336;
}
