package com.selnenix.sdk;

import android.content.Context;

public class Utils {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static float dip2px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
