// Replacement for PageIndicatorView's DensityUtils (com.romandanylyk:pageindicatorview), which no registry here serves.
package com.rd.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
