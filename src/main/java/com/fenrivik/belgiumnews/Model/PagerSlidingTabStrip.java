package com.fenrivik.belgiumnews.Model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The layouts name the tab strip under this package; the astuetz strip does the work.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
