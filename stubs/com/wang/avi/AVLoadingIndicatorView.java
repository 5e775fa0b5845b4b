/*
 * Small replacement for com.wang.avi's loading indicator (not served in a usable form): a
 * spinning progress view that smoothToHide hides.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void smoothToHide() {
        setVisibility(GONE);
    }
}
