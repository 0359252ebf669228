/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class and reports the touch as not intercepted
 * instead of letting the exception escape.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ArrayIndexOutOfBoundsException e2) {
            return false;
        }
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
