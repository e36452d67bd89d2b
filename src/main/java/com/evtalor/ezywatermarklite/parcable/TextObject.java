/*
 * A class whose only constructor takes a TextView and keeps no state.
 */
package com.evtalor.ezywatermarklite.parcable;

import android.widget.TextView;

public class TextObject {

    public TextObject(TextView objTextView) {
    }
}
