/*
 * A TextView whose compound drawables (app:drawableStartCompat and the like, vector drawables
 * included) are read through AppCompat, so they show on every API level.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewDrawableCompat extends AppCompatTextView {

    public TextViewDrawableCompat(Context context) {
        this(context, null);
    }

    public TextViewDrawableCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
