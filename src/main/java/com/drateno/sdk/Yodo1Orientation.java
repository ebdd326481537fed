/*
 * Screen orientation choice with exactly two values, portrait and landscape.
 */
package com.drateno.sdk;

public enum Yodo1Orientation {
    PORTRAIT, LANDSCAPE
}
