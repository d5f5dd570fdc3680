/*
 * A plain EditText subclass with only the constructor layout inflation uses.
 */
package com.allalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field.
 */
public class YxEditText extends EditText {
    public YxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
