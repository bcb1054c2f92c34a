/*
 * Gives this EditText, built from layout XML through the two-argument constructor, whatever
 * typeface AppConfig holds at that moment.
 */
package com.ixlador.videospeedfastslow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText in AppConfig.typeface. */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppConfig.typeface);
    }
}
