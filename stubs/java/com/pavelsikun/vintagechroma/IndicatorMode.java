/* Stand-in for com.pavelsikun.vintagechroma (colour picker library, served by no registry), written from its callers. */
package com.pavelsikun.vintagechroma;

/**
 * How the picker writes the chosen colour under its sliders.
 */
public enum IndicatorMode {
    HEX
}
