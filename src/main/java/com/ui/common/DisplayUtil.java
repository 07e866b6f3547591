package com.ui.common;

import android.content.Context;

public class DisplayUtil {
    /**
     * dp to pixels of this screen, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
