/*
 * Stateless helper choosing black or white to contrast with a colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Black on a light colour and white on a dark one, by the colour's perceived brightness (YIQ). */
    public static int getContrastColor(final int color) {
        // Pure red gives 76245/1000 = 76, so white; white gives 255, so black; alpha is ignored.
        final int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
