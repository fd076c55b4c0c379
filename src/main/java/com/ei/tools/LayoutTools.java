/*
 * Reads the screen density factor (pixels per density-independent pixel) from the display metrics
 * of the given Resources.
 */
package com.ei.tools;

import android.content.res.Resources;

/**
 * Screen measures.
 */
public final class LayoutTools {

    private LayoutTools() {
    }

    public static float getDensity(final Resources res) {
        return res.getDisplayMetrics().density;
    }
}
