/*
 * Gives this TextView, built from layout XML through the two-argument constructor, whatever
 * typeface AppConfig holds at that moment.
 */
package com.ixlador.videospeedfastslow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in AppConfig.typeface. */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppConfig.typeface);
    }
}
