/*
 * Converts density-independent pixels to pixels for the given context's display.
 */
package app.media;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
