/*
 * A ViewPager whose user swiping can be turned off with a flag.
 */
package com.quaretix.myenergica.customcomp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setPagingEnabled(false).
 */
public class EViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public EViewPager(Context context) {
        super(context);
    }

    public EViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, super is not called and false is returned, so the touch goes back to the
        // parent.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager never intercepts, so its child views still get their touches.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
