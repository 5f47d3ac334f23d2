/*
 * Tints chat icons. tint(drawable, context, colorRes) colours a drawable with a colour resource;
 * tint(view, tinted, mutate) (also called applyTint) gives an ImageView's icon the theme's
 * control colour when tinted is true and its own colours otherwise, mutating the drawable first
 * when asked so that other views sharing it keep theirs.
 */
package app.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    public static Drawable tint(Drawable drawable, Context context, @ColorRes int colorRes) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
        return wrapped;
    }

    public static void tint(ImageView view, boolean tinted, boolean mutate) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return;
        if (mutate) drawable = drawable.mutate();
        if (tinted) {
            DrawableCompat.setTint(drawable, controlColor(view.getContext()));
        } else {
            DrawableCompat.setTintList(drawable, null);
        }
        view.setImageDrawable(drawable);
    }

    public static void applyTint(ImageView view, boolean tinted, boolean mutate) {
        tint(view, tinted, mutate);
    }

    private static int controlColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        try {
            return a.getColor(0, 0xFF757575);
        } finally {
            a.recycle();
        }
    }
}
