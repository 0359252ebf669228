/*
 * A horizontal drag control that turns finger movement into a value clamped to minValue..maxValue.
 * The frame inflates its layout and keeps the inner touchLayout reference. onTouchEvent records
 * the gesture phase in touchState and, on down, move and up, reports currentValue to
 * scaleListener. Drag pixels are scaled by viewWidth, which setLayoutParams fills in from explicit
 * dimensions, so a positive width is a precondition for dragging.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hti.cvscope.R;

public class lgTouchView extends FrameLayout {

    public interface ScaleListener {
        void onScaleChanged(float value, int touchState);
    }
    public ScaleListener scaleListener = null;
    public boolean touchEnabled = true;
    // 0:none  1:down  2:move  3:up
    public int touchState = 0;
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    public float currentValue = 0.0f;
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    public FrameLayout touchLayout = null;
    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_touch, this, true);
        touchLayout = layout.findViewById(R.id.View_TouchLayout);
    }
    public float lastTouchX = 0.0f;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once touch is enabled the event is always consumed, so nothing reaches views underneath.
        super.onTouchEvent(event);
        // When disabled the event is still consumed, but the value and state stay unchanged and no
        // callback fires.
        if(!touchEnabled) { return true; }
        float x = event.getX();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: touchState = 1; lastTouchX = x; break;
            case MotionEvent.ACTION_UP: touchState = 3; break;
            case MotionEvent.ACTION_MOVE: {
                touchState = 2;
                // map the horizontal drag distance onto the value range
                float value_offset = (x - lastTouchX) + ((currentValue - minValue) / (maxValue - minValue)) * viewWidth;
                // Worked example: min 0, max 10, current 5, width 200. A 40 px drag gives (40 +
                // 100) / 200 = 0.7, so the value becomes 7.
                value_offset /= viewWidth;
                currentValue = minValue + (maxValue - minValue)*value_offset;
                // Clamping pins the value at the limit when a drag runs past either end.
                if(currentValue<minValue) { currentValue = minValue; }
                else
                if(currentValue>maxValue) { currentValue = maxValue; }
                // Each move is measured from the previous event, so the reference point advances
                // with the finger.
                lastTouchX = x;
            } break;
            // Other actions, such as cancel, reset the state to 0, and the check below then sends
            // no callback.
            default: touchState = 0; break;
        }
        if(scaleListener!=null) {
            if(touchState>0) {
                scaleListener.onScaleChanged(currentValue, touchState);
            }
        }
        return true;
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so those params keep the previous size.
        if(params.width<0 || params.height<0) { return; }
        viewWidth = params.width;
        viewHeight = params.height;
    }

}
