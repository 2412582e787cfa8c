/*
 * Extends the design library's TextInputLayout so that a null or empty error also turns error mode
 * off, collapsing the error area instead of leaving a blank line.
 */
package com.minotec.logisticsclient.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/** The form fields' TextInputLayout; an empty error clears the error line. */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        if (error == null || error.length() == 0) {
            setErrorEnabled(false);
        }
    }
}
