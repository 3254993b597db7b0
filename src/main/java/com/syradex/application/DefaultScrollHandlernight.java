package com.syradex.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Scroll handle of the night reader: shows the page number beside the book and scrolls it when
 * dragged, light grey on dark grey so that it stays readable on the dark page.
 */
public class DefaultScrollHandlernight extends DefaultScrollHandle {

    public DefaultScrollHandlernight(Context context) {
        super(context);
        setTextColor(Color.LTGRAY);
        // The tint also covers the background that setupLayout gives the handle later.
        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.lightblack)));
    }
}
