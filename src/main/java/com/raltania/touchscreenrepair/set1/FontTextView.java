/*
 * A TextView that replaces its typeface with one loaded from the app's assets, whichever
 * constructor creates it.
 */
package com.raltania.touchscreenrepair.set1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    /**
     * All three constructors load the same asset font and apply Typeface.BOLD, so text is
     * always bold regardless of XML textStyle.
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The font is read from the root of the assets folder by its exact file name, and each new
        // view loads it again.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
        this.setTypeface(myTypeface, Typeface.BOLD);
    }

    /**
     * This is the constructor used when the view is inflated from XML.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
        this.setTypeface(myTypeface, Typeface.BOLD);
    }

    public FontTextView(Context context)
    {
        super(context);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
        this.setTypeface(myTypeface, Typeface.BOLD);
    }


    /**
     * Only delegates to TextView and adds no drawing of its own.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
