/* Stand-in for com.pavelsikun.vintagechroma (colour picker library, served by no registry), written from its callers. */
package com.pavelsikun.vintagechroma.colormode;

/**
 * The channels the picker offers: RGB (opaque colours) or ARGB (with an alpha slider).
 */
public enum ColorMode {
    RGB,
    ARGB
}
