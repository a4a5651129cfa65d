// Stand-in for com.marlonmafra.android.widget.EditTextPassword (edittext-password): the library is
// not served by Maven Central. The app only reads its text, so a plain EditText serves.
package com.marlonmafra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Password field, declared in the layouts. */
public class EditTextPassword extends EditText {

    public EditTextPassword(Context context) {
        super(context);
    }

    public EditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
