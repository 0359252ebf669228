/*
 * A Button with a selected flag, two background resources and two text colors for the selected and
 * unselected looks. setState and setSel record the state, and updateAppearance applies it. With a
 * fixed background it sets the matching resource directly; otherwise it passes both resources to
 * DeviceViewUtils.setStateBackground. The flag that picks the path comes from the enabled state in
 * setEnable and from mode in setMode and setSel.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.DeviceViewUtils;

public class lxBtn extends Button {

    public Context context = null;
    public boolean selected = false;
    public boolean mode = false;
    public boolean enabled = true;
    public int unselectedBackground = 0;
    public int selectedBackground = 0;
    public int unselectedTextColor = 0;
    public int selectedTextColor = 0;
    public long selectTime = 0;
    public boolean reservedFlag = false;
    public Object tag = null;
    public int reservedInt = 0;
    public boolean getIsEnable() { return enabled; }
    public boolean getSel() { return selected; }
    public void setEnable(boolean flag) {
        enabled = flag;
        setClickable(enabled);
        // Disabled buttons are drawn at 30% opacity and stop taking clicks.
        setAlpha(enabled ? 1.0f : 0.3f);
        // The enabled flag also decides the background path, so enabling uses the fixed resource
        // and disabling uses the state background.
        updateAppearance(enabled);
    }
    public void setMode(boolean flag) {
        mode = flag;
        updateAppearance(mode);
    }
    public void setSel(boolean flag) {
        selected = flag;
        // selectTime holds the moment of selection in milliseconds and is 0 while unselected.
        selectTime = flag ? System.currentTimeMillis() : 0;
        if(context==null) { return; }
        // Reapplying the current mode refreshes the background and text color for the new
        // selection.
        setMode(mode);
    }
    public void setState(boolean selected, int normalResId, int selectedResId) {
        // Returns early when nothing changes, so repeated calls keep the original selectTime and
        // don't reload backgrounds.
        if(this.selected == selected && this.unselectedBackground == normalResId && this.selectedBackground == selectedResId) {
            return;
        }
        unselectedBackground = normalResId;
        selectedBackground = selectedResId;
        setSel(selected);
    }
    public lxBtn(Context context) { super(context); this.context = context; }
    public lxBtn(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; }
    public lxBtn(Context context, AttributeSet attributeSet, int defStyle) { super(context, attributeSet, defStyle); this.context = context; }

    public final void updateAppearance(boolean useFixedBackground) {
        // With both resource ids 0 the background is left as it is, and only the text color below
        // is updated.
        if(selectedBackground!= 0 || unselectedBackground != 0) {
            if(useFixedBackground) {
                if(selected) {
                    setBackgroundResource(selectedBackground);
                } else {
                    setBackgroundResource(unselectedBackground);
                }
            } else {
                if(selected) {
                    // The arguments are swapped by selection, so the current state's resource
                    // always comes first.
                    DeviceViewUtils.setStateBackground(context, this, selectedBackground, unselectedBackground);
                } else {
                    DeviceViewUtils.setStateBackground(context, this, unselectedBackground, selectedBackground);
                }
            }
        }
        // Text color is only touched when the button shows text.
        if(!TextUtils.isEmpty(getText())) { setTextColor(selected ? selectedTextColor : unselectedTextColor); }
    }
}
