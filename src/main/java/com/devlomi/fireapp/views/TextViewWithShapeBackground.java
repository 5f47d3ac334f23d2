/*
 * A TextView drawn on a filled circle (the preview of a text status in status rows); setShapeColor
 * sets the circle's colour.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithShapeBackground extends AppCompatTextView {
    private final GradientDrawable shape = new GradientDrawable();

    public TextViewWithShapeBackground(Context context) {
        this(context, null);
    }

    public TextViewWithShapeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
        setGravity(Gravity.CENTER);
    }

    public void setShapeColor(int color) {
        shape.setColor(color);
        invalidate();
    }
}
