/* Stand-in for com.pavelsikun.vintagechroma (colour picker library, served by no registry), written from its callers. */
package com.pavelsikun.vintagechroma;

/**
 * Called with the chosen colour when the picker's OK is pressed.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
