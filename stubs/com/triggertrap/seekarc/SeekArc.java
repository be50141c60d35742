package com.triggertrap.seekarc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the SeekArc view library, which no registry here serves: a plain progress bar
 * (0 to 100) that shows the value given to setProgress, which ProgressBar already has.
 */
public class SeekArc extends ProgressBar {

    public SeekArc(Context context, AttributeSet attrs) {
        // Unlike the library's SeekArc, a circular arc that the user drags, this stub is a
        // horizontal bar that changes only through setProgress.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
