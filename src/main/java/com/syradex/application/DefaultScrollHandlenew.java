package com.syradex.application;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

/**
 * Scroll handle of the day reader: shows the page number beside the book and scrolls it when
 * dragged, white on the day reader's primary colour.
 */
public class DefaultScrollHandlenew extends DefaultScrollHandle {

    public DefaultScrollHandlenew(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        // The tint also covers the background that setupLayout gives the handle later.
        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
    }
}
