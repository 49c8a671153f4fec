package com.normetra.worldtviptvbox.view.utility;

import android.graphics.Typeface;
import android.widget.EditText;

public class EditTextUtils {

    /** A password input type switches the field to a monospace face; this gives it the other fields' face back. */
    public static void setupEditText(EditText editText) {
        // Call this after the input type is set, because setting a password input type replaces
        // the typeface again.
        editText.setTypeface(Typeface.SANS_SERIF);
    }
}
