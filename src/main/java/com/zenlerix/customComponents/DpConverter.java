/*
 * Converts dp to pixels by scaling with densityDpi / 160, so 10 dp at 320 dpi gives 20 px.
 */
package com.zenlerix.customComponents;

import android.content.Context;

public class DpConverter {

    public static float dpToPx(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
