/*
 * Drawables resolved through the screen's theme (vector icons such as the group/broadcast avatar).
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

public final class Theme {

    private Theme() {
    }

    public static Drawable getNamedDrawable(Context context, @DrawableRes int res) {
        return AppCompatResources.getDrawable(context, res);
    }
}
