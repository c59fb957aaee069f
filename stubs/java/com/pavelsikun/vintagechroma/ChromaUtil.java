/* Stand-in for com.pavelsikun.vintagechroma (colour picker library, served by no registry), written from its callers. */
package com.pavelsikun.vintagechroma;

public final class ChromaUtil {
    /**
     * "#AARRGGBB" with alpha, "#RRGGBB" without (upper-case hex, as Color.parseColor reads).
     */
    public static String getFormattedColorString(int color, boolean showAlpha) {
        return showAlpha ? String.format("#%08X", color) : String.format("#%06X", 0xFFFFFF & color);
    }
}
