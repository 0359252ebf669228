/*
 * A settings-style list row built in code. It has a background, a left icon, a title, optional
 * right-hand text, an end arrow and a thin bottom line, stacked in a FrameLayout. Children have no
 * size until setLayoutParams receives explicit dimensions. That call positions everything relative
 * to the height, sizes the fonts, then runs updateLayout and setSel. Selection recolors the title
 * and either rotates the arrow or swaps its image. A press shows the opposite title color, and a
 * release fires clickListener unless the finger moved too much.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hti.cvscope.R;

import unnamed.DeviceViewUtils;

public class lxCenterItemView extends FrameLayout {
    public Context context = null;

    public ImageView background = null;                 // 背景
    public ImageView leftIcon = null;                   // 左边图标
    public TextView titleText = null;                   // 功能标题
    public TextView rightText = null;                   // 功能内容
    public ImageView arrowIcon = null;                  // 尾部箭头
    public FrameLayout bottomLine = null;               // 底部分割线
    /**
     * Set from create's tag argument; listeners can read it from the clicked item to tell rows
     * apart.
     */
    public int itemIndex = 0;
    public int defaultIndex = -1;
    public ItemClickListener clickListener = null;
    /**
     * Title font size as a fraction of the row height; the right text uses 85% of that. For
     * example, a 100 px row gives 35 px and 29.75 px. It takes effect at the next setLayoutParams.
     */
    public float textScale = 0.35f;
    public static lxCenterItemView create(Context context,
                                          ViewGroup parentView,
                                          int tag,
                                          int iconResId,
                                          String titleText,
                                          int normalTextColor,
                                          int selectedTextColor,
                                          boolean hasRightText,
                                          boolean hasArrowIcon,
                                          boolean hasLineBottom,
                                          ItemClickListener clickListener) {
        lxCenterItemView view;
        view = new lxCenterItemView(context);
        // setContent shows the arrow and hides the right text, so the visibility flags are applied
        // after it.
        view.setContent(iconResId, titleText, normalTextColor, selectedTextColor);
        view.itemIndex = tag;
        view.clickListener = clickListener;
        view.setBtmLineShow(hasLineBottom);
        view.rightText.setVisibility(hasRightText?View.VISIBLE:View.GONE);
        view.arrowIcon.setVisibility(hasArrowIcon?View.VISIBLE:View.GONE);
        // No layout params are set here, so the children stay unsized until the caller calls
        // setLayoutParams.
        if(parentView!=null) { parentView.addView(view);}
        return view;
    }
    public void setContent(int iconResId, String titleText, int normalTextColor, int selectedTextColor) {
        // The colors are only stored; the title keeps its current color until the next setSel.
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.leftIcon.setImageResource(iconResId);
        this.titleText.setText(titleText);
        this.arrowIcon.setVisibility(VISIBLE);
        this.rightText.setVisibility(GONE);
        this.leftIcon.setVisibility(VISIBLE);
    }
    public interface ItemClickListener {
        void onItemClick(lxCenterItemView clickedItem);
    }

    public lxCenterItemView(Context context) { super(context); initViews(context); }
    public lxCenterItemView(Context context, AttributeSet attrs) { super(context, attrs); initViews(context); }
    public lxCenterItemView(Context context, AttributeSet attrs, int defaultStyle) { super(context, attrs, defaultStyle); initViews(context); }

    /**
     * Derived in setLayoutParams as 70% of the height. It gives the right text's height and half
     * of it is the right text's background radius.
     */
    public float contentHeight = 0.0f;
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    /**
     * A quarter of the row height, also used as the title's left margin when the icon is hidden.
     */
    public float gap = 0.0f;
    public int normalTextColor = 0xFF666666;
    public int selectedTextColor = 0xFF3EB2DB;

    /**
     * When true, setSel swaps the arrow between normalArrowRes and selectedArrowRes instead of
     * rotating it; both ids start at 0.
     */
    public boolean useImageArrow = false;
    public void setUseImageArrow(boolean flag) { useImageArrow = flag; }
    public int normalArrowRes = 0;
    public int selectedArrowRes = 0;
    public float getGap() { return gap; }

    public final void initViews(Context context) {
        this.context = context;
        // Children are added in drawing order, so the background sits beneath everything and the
        // bottom line is drawn last.
        background = new ImageView(this.context); addView(background);
        leftIcon = new ImageView(this.context); addView(leftIcon);
        titleText = new TextView(this.context); addView(titleText);
        arrowIcon = new ImageView(this.context); addView(arrowIcon); arrowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightText = new TextView(this.context); addView(rightText);
        bottomLine = new FrameLayout(this.context); addView(bottomLine);
        bottomLine.setBackgroundColor(0x30FFFFFF);
        arrowIcon.setImageResource(R.drawable.center_nexticon);
        titleText.setTextColor(normalTextColor);
        rightText.setTextColor(0xFF000000);
        titleText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        rightText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        titleText.setSingleLine(false);
        rightText.setSingleLine(false);
        rightText.setVisibility(GONE);
    }
    public int noneValue = -1;
    public int spareColor = 0xFF666666;
    public int normalLineColor = 0xFF666666;
    public int selectedLineColor = 0xFF3EB2DB;
    public final void updateLayout() {
        // 先提前调用的 setRText*() 等接口时，还没有执行到 setLayoutParams() 造成 View Size 为 0
        if(viewWidth<=0 || viewHeight<=0 || contentHeight<=0) { return; }
        boolean hasRtext = rightText.getVisibility() == View.VISIBLE;
        boolean hasArrow = arrowIcon.getVisibility() == View.VISIBLE;
        // The margin is 30% of contentHeight and is added to the measured right-text width.
        float edge = contentHeight * 0.3f;
        float rtextWidth = 0;
        if(hasRtext) {
            float rightTextWidth = DeviceViewUtils.measureTextWidth(rightText) + edge;
            // The right-text column is at least 1.5 times the row height. With height 80, edge is
            // 16.8. Text 50 px wide gives 66.8, which is below 120, so the column is 120 wide.
            if(rightTextWidth<viewHeight*1.5f) {
                rtextWidth = viewHeight*1.5f;
            } else {
                rtextWidth = rightTextWidth;
            }
        }
        // The right text hugs the row's right edge and is centered vertically; with no right text
        // its width is 0.
        DeviceViewUtils.setFrameLayoutFrame(viewWidth-rtextWidth, (viewHeight-contentHeight)/2, rtextWidth, contentHeight, rightText);
        // The title's right padding reserves room for the right text, otherwise for the square
        // arrow (one height wide), otherwise half the margin.
        titleText.setPadding(0,0, (int) (hasRtext ? rtextWidth : (hasArrow ? viewHeight : edge/2)) ,0);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative MATCH_PARENT or WRAP_CONTENT values skip the layout, leaving the children
        // unsized.
        if(params.width<0 || params.height<0) { return; }
        float w = params.width;
        float h = params.height;
        boolean hasLicon = leftIcon.getVisibility() == View.VISIBLE;
        boolean hasRtext = rightText.getVisibility() == View.VISIBLE;
        float edge = h * 0.25f;
        float x = edge;
        // The title starts after a square icon of side h when the icon is visible. Otherwise it
        // starts after a quarter-height margin. For example, w 400 and h 80 give edge 20 and, with
        // the icon, a title from x 80 that is 300 wide.
        if(hasLicon) { x = h; }
        float width = w-x-edge;
        viewWidth = w;
        viewHeight = h;
        gap = edge;
        contentHeight = viewHeight * 0.7f;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * h);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textScale * h) * 0.85f);
        DeviceViewUtils.setFrameLayoutFrame(0,0, w,h, background);
        DeviceViewUtils.setFrameLayoutFrame(0,0, h,h, leftIcon);
        DeviceViewUtils.setFrameLayoutFrame(x,0, width,h, titleText);
        // The arrow occupies a square at the right end of the row.
        DeviceViewUtils.setFrameLayoutFrame(w-h,0, h,h, arrowIcon);
        // The 1 px line sits at the bottom, starting one edge in. With right text it runs to the
        // right end; without, it stops one edge short. At 400 by 80 that is 380 or 360 wide.
        DeviceViewUtils.setFrameLayoutFrame(edge,h-1, w-(hasRtext?edge:2*edge),1, bottomLine);
        // The sizes are now non-zero, so right text set earlier finally gets placed.
        updateLayout();
        // Reapplies the colors and arrow for the current selection, picking up colors stored by
        // setContent.
        setSel(selected);
    }
    public void setTextScl(float scale) { textScale = scale; }
    public void setText(String text) { titleText.setText(text); }
    public void setBtmLineShow(boolean flag) { bottomLine.setVisibility(flag ? VISIBLE : GONE); }
    public void setBtmLineColor(int color) { bottomLine.setBackgroundColor(color); }
    /**
     * Negative means start, positive means end, zero means centered, each vertically centered.
     */
    public void setRTextGravity(int gravity) { rightText.setGravity(gravity < 0 ? Gravity.START|Gravity.CENTER_VERTICAL : (gravity>0 ? Gravity.END|Gravity.CENTER_VERTICAL : Gravity.CENTER)); }
    /**
     * Re-measures so the right-text column widens with longer text; this does nothing before the
     * row is sized.
     */
    public void setRText(String text) { rightText.setText(text); updateLayout(); }
    public void setRtextColor(int color) { rightText.setTextColor(color); }
    public boolean rightTextSelectable = false;
    public void setEnableRtxtSel(boolean v) { rightTextSelectable = v; }
    public boolean selected = false;
    public boolean getSel() { return selected; }
    public void setSel(boolean v) {
        selected = v;
        if(useImageArrow) {
            arrowIcon.setImageResource(selected ? selectedArrowRes : normalArrowRes);
        } else {
            // The default arrow turns 90 degrees to show the selected state.
            arrowIcon.setRotation(selected ? 90 : 0);
        }
        titleText.setTextColor(selected ? selectedTextColor : normalTextColor);
        if(rightTextSelectable) {
            // Only when enabled by setEnableRtxtSel does the right text get a colored rounded
            // background, with radius half of contentHeight.
            DeviceViewUtils.setRoundedBackground(selected ? selectedLineColor : normalLineColor, 0, 0, contentHeight / 2, rightText);
        }
    }
    public boolean enabled = true;
    public void setEnable(boolean flag) {
        enabled = flag;
        // Disabled rows are dimmed here, and onTouchEvent ignores their touches.
        setAlpha(enabled ? 1.0f : 0.30f);
    }
    /**
     * Counts move events in the current press, capped at 200. A release after 18 or more moves
     * counts as a drag and fires no click.
     */
    public int pressCount = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so a disabled row neither reacts nor blocks
        // the touch.
        if(!enabled) { return false; }
        super.onTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressCount = 0;
                // Pressed feedback shows the opposite of the resting title color.
                titleText.setTextColor(selected ? normalTextColor : selectedTextColor);
            } break;
            case MotionEvent.ACTION_UP: {
                if(pressCount<18 && clickListener!= null) {
                    clickListener.onItemClick(this);
                }
                // Both release and cancel restore the resting color for the current selection.
                titleText.setTextColor(selected ? selectedTextColor : normalTextColor);
            } break;
            case MotionEvent.ACTION_CANCEL: {
                titleText.setTextColor(selected ? selectedTextColor : normalTextColor);
            } break;
            case MotionEvent.ACTION_MOVE: {
                if(pressCount<200) { pressCount++; }
            }
            break;
        }
        return true;
    }
}
