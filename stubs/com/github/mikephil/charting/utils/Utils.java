// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.Utils (not served by Maven Central):
// unit conversion for chart sizes.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    /** Density-independent pixels to pixels, with the display density of the device. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
