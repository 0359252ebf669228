/*
 * An ImageView that switches between two drawable resources for its normal and selected looks.
 * setState stores the pair and the selection and makes the view focusable and clickable. setSel
 * then builds a StateListDrawable with the current state's resource as the resting image and the
 * other resource as the pressed image, so pressing previews the opposite state. setEnable dims the
 * view when disabled and shows a single plain image.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class lxImg extends ImageView {
    public Context context = null;
    public boolean selected = false;
    public int normalResId = 0;
    public int selectedResId = 0;
    /**
     * Time of selection in milliseconds, reset to 0 when deselected.
     */
    public long selectTime = 0;
    public int reservedInt = 0;
    public boolean reservedFlag = false;
    public boolean getSel() { return selected; }
    public void setSel(boolean flag) {
        selected = flag;
        selectTime = flag ? System.currentTimeMillis() : 0;
        // Nothing is drawn until both ids are non-zero, though the flag and selectTime are still
        // updated.
        if(context==null || normalResId == 0 || selectedResId == 0) { return; }
        if(selected) {
            setStateImages(context, selectedResId, normalResId);
        } else {
            setStateImages(context, normalResId, selectedResId);
        }
    }
    public void setEnable(boolean flag) {
        setClickable(flag);
        setAlpha(flag ? 1.0f : 0.3f);
        if(flag) {
            if(selected) {
                setStateImages(context, selectedResId, normalResId);
            } else {
                setStateImages(context, normalResId, selectedResId);
            }
        } else {
            // When disabled there is one static image, so pressing shows no change.
            if(selected) {
                setImageResource(selectedResId);
            } else {
                setImageResource(normalResId);
            }
        }
    }
    public void setState(boolean selected, int normalResId, int selectedResId) {
        // Returns early when nothing changes, so repeated calls keep selectTime and don't rebuild
        // the drawable.
        if(this.selected == selected && this.normalResId == normalResId && this.selectedResId == selectedResId) {
            return;
        }
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        setFocusable(true);
        setClickable(true);
        setSel(selected);
    }
    public static lxImg create(Context context, ViewGroup parentView, int normalResId, int selectedResId, View.OnClickListener clickListener) {
        lxImg view = new lxImg(context);
        // Starts unselected, showing normalResId at rest and selectedResId while pressed.
        view.setState(false, normalResId, selectedResId);
        view.setOnClickListener(clickListener);
        if(parentView!=null) { parentView.addView(view); }
        return view;
    }
    public lxImg(Context context) { super(context); this.context = context; }
    public lxImg(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; }
    public lxImg(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.context = context; }
    public void setStateImages(Context context, int defResID, int pressResID) {
        if(context==null || defResID == 0 || pressResID == 0) { return; }
        StateListDrawable drawable = new StateListDrawable();
        // A negative id gives a null drawable for that state.
        Drawable defDrawable = defResID < 0 ? null : context.getResources().getDrawable(defResID);
        Drawable pressDrawable = pressResID < 0 ? null : context.getResources().getDrawable(pressResID);
        // StateListDrawable uses the first matching entry, so pressed-and-enabled must come before
        // enabled-only and the empty catch-all.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_enabled}, defDrawable);
        drawable.addState(new int[]{}, defDrawable);
        setImageDrawable(drawable);
    }
}
