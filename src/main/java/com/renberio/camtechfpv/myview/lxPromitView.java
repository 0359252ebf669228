/*
 * A modal prompt overlay: a translucent LinearLayout that centres a card holding a title, a
 * scrollable message and two side-by-side buttons. init builds the view tree once and leaves it
 * hidden. Each setLayoutParams call passes the given width and height to applySize, which derives
 * every size from them. show fills the texts, can arm a timeout on the shared Handler and makes
 * the overlay visible. The left button hides it and reports No, the right button reports Ok
 * without hiding, and the timeout reports TimOut and then hides.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DeviceViewUtils;

public class lxPromitView extends LinearLayout implements View.OnClickListener {

    /**
     * Outcome given to Listener.onResult: TimOut comes from timeoutRunnable, No from the left
     * button and Ok from the right button.
     */
    public enum Result {
        TimOut,
        No,
        Ok,
    }

    public interface Listener {
        void onResult(lxPromitView v, Result result);

        /**
         * Called from show after the texts and centre gravity are set, but before the message
         * row's visibility is decided, so text or gravity set on tipView here still counts.
         */
        void onShown(lxPromitView v, TextView tipView);
    }

    /**
     * Replaced on every show call, including with null.
     */
    public Listener listener = null;
    public int backgroundColor = 0xFFFFFFFF;
    public int titleColor = 0xFF303030;
    public int dividerColor = 0x80999999;

    /**
     * Holds at most one pending timeoutRunnable, because show and hide both remove it before
     * anything else is posted.
     */
    public Handler handler = new Handler();
    public Context context = null;
    public LinearLayout container = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public FrameLayout buttonBar = null;
    public TextView leftButton = null;
    public TextView rightButton = null;
    public FrameLayout horizontalDivider = null;
    public FrameLayout verticalDivider = null;
    /**
     * Lets hide act once per show, so a timeout that fires after a button already hid the view
     * does nothing more.
     */
    public boolean showing = false;
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is told before hide runs, so it still sees the overlay as showing.
            if (listener != null)
                listener.onResult(lxPromitView.this, Result.TimOut);
            hide();
        }
    };

    /**
     * Raw width and height from the last setLayoutParams call; these can be the negative
     * MATCH_PARENT or WRAP_CONTENT constants.
     */
    public float lastWidth = 0;
    public float lastHeight = 0;

    public lxPromitView(Context context) {
        super(context);
        init(context);
    }

    public lxPromitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPromitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void hide() {
        if (!showing)
            return;
        handler.removeCallbacks(timeoutRunnable);
        showing = false;
        setVisibility(GONE);
    }

    // The tip view.
    public TextView getTipV() {
        return messageView;
    }

    /**
     * The order of the add calls sets the vertical order inside the card: title, message, then
     * button bar. In the FrameLayout button bar the dividers are added last, so they draw over the
     * buttons. The dark translucent root is made clickable so it takes touches meant for views
     * beneath it.
     */
    public final void init(Context context) {
        this.context = context;
        LinearLayout container = createLinearLayout(0, true, this);
        this.container = container;
        this.titleView = createTextView(null, titleColor, 0, container);
        this.messageView = createTextView(null, titleColor, 0, this.container);
        this.buttonBar = createFrameLayout(0, this.container);
        this.leftButton = createTextView(null, titleColor, 0, this.buttonBar);
        this.leftButton.setOnClickListener(this);
        this.rightButton = createTextView(null, titleColor, 0, this.buttonBar);
        this.rightButton.setOnClickListener(this);
        this.horizontalDivider = createFrameLayout(this.dividerColor, this.buttonBar);
        this.verticalDivider = createFrameLayout(this.dividerColor, this.buttonBar);
        // Lets the message scroll once its text exceeds the max height that applySize sets.
        this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        setLeftButtonColor(this.titleColor, 0xFF999999);
        setRightButtonColor(0xFFDD5555, 0xFF999999);
        setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(View.GONE);
        setGravity(Gravity.CENTER);
    }

    public final FrameLayout createFrameLayout(int solidColor, ViewGroup parent) {
        FrameLayout fl = new FrameLayout(context);
        fl.setBackgroundColor(solidColor);
        parent.addView(fl);
        return fl;
    }

    public final LinearLayout createLinearLayout(int solidColor, boolean isVertical, ViewGroup parent) {
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(solidColor);
        ll.setOrientation(isVertical ? VERTICAL : HORIZONTAL);
        parent.addView(ll);
        return ll;
    }

    /**
     * Sign of gravity picks the alignment: negative gives start, positive gives end and zero gives
     * centre. setMessageGravity uses the same mapping.
     */
    public final TextView createTextView(String title, int color, int gravity, ViewGroup parent) {
        int g = 0;
        if (gravity < 0) {
            g = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (gravity > 0) {
            g = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            g = Gravity.CENTER;
        }

        TextView tv = new TextView(context);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setPadding(0, 0, 0, 0);
        tv.setAllCaps(false);
        tv.setSingleLine(false);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setGravity(g);
        tv.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        parent.addView(tv);
        return tv;
    }

    /**
     * Example with w=1920 and h_og=1080: vw=756, th=144 is capped to 120, x2=378, min_vh=240, and
     * max_vh=min(600, 840*0.8=672)=600. mg=30, the title text is 54 px, and the message and button
     * text is 45.6 px.
     */
    public final void applySize(float w, float h_og) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so those params skip layout and leave the
        // earlier sizes in place.
        if (w <= 0 || h_og <= 0)
            return;

        // Auto layout.
        float hl = Math.max(w, h_og); // long
        float hs = Math.min(w, h_og); // short
        float vw = hs * 0.70f;

        // Row height for the title and the button bar, 7.5% of the longer side with a cap of 120
        // px. Every other size is derived from it.
        float th = hl * 0.075f;
        if (th > 120)
            th = 120;

        float x0 = 0;
        float x2 = vw / 2;
        float y0 = 0;
        float wi = vw;

        int min_vh = (int) (th * 2);
        // The message is between two and five rows tall, and never taller than 80% of the height
        // left after the title and button rows.
        int max_vh = (int) (Math.min(th * 5, (h_og - th - th) * 0.8f));
        this.messageView.setMinHeight(min_vh);
        this.messageView.setMaxHeight(max_vh);
        DeviceViewUtils.setViewSize(vw, LayoutParams.WRAP_CONTENT, this.container);
        DeviceViewUtils.setViewSize(vw, th, this.titleView);
        DeviceViewUtils.setViewSize(vw, LayoutParams.WRAP_CONTENT, this.messageView);
        DeviceViewUtils.setViewSize(vw, th, this.buttonBar);
        // Each button takes half the card width. The horizontal divider is a 1 px line along the
        // top of the bar, and the vertical divider is a 1 px line at its centre.
        DeviceViewUtils.setViewFrameWithMargins(x0, y0, x2, th, this.leftButton);
        DeviceViewUtils.setViewFrameWithMargins(x2, y0, x2, th, this.rightButton);
        DeviceViewUtils.setViewFrameWithMargins(x0, y0, wi, 1, this.horizontalDivider);
        DeviceViewUtils.setViewFrameWithMargins(x2, y0, 1, th, this.verticalDivider);

        float mg = th / 4;
        this.titleView.setPadding((int) mg, 0, (int) mg, 0);
        this.messageView.setPadding((int) mg, 0, (int) mg, (int) mg);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.45f);
        this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.38f);
        this.leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.38f);
        this.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.38f);
        DeviceViewUtils.setRoundedBackground(backgroundColor, 2, 0x80FFFFFF, mg, this.container);
    }

    public void setLeftButtonColor(int normalColor, int disabledColor) {
        DeviceViewUtils.setTextColorState(context, this.leftButton, normalColor, disabledColor);
    }

    public void setRightButtonColor(int normalColor, int disabledColor) {
        DeviceViewUtils.setTextColorState(context, this.rightButton, normalColor, disabledColor);
    }

    public void show(int titleColor, String title, String msg, String leftButtonTitle,
                     String rightButtonTitle, long timeout, Listener listener) {
        this.listener = listener;
        this.titleView.setText(title);
        this.titleView.setTextColor(titleColor);
        this.messageView.setText(msg);
        this.leftButton.setText(leftButtonTitle);
        this.rightButton.setText(rightButtonTitle);
        // Clearing the pending timeout first means a repeated show restarts the timer instead of
        // adding a second one.
        handler.removeCallbacks(timeoutRunnable);
        this.messageView.setGravity(Gravity.CENTER);

        if (listener != null)
            listener.onShown(this, this.messageView);

        // A timeout of zero or less means the prompt stays until a button hides it.
        if (timeout > 0)
            handler.postDelayed(timeoutRunnable, timeout);
        showing = true;
        bringToFront();

        // An empty message removes its row, so the card shrinks to the title and the buttons.
        this.messageView.setVisibility(TextUtils.isEmpty(this.messageView.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showDefault(String title, String msg, String leftButtonTitle, String rightButtonTitle,
                            long timeout, Listener listener) {
        show(titleColor, title, msg, leftButtonTitle, rightButtonTitle, timeout, listener);
    }

    /**
     * With no listener, neither button does anything, not even hide. The left button hides before
     * notifying, so the listener may call show again at once. The right button leaves hiding to
     * the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == this.leftButton) {
            if (listener != null) {
                hide();
                listener.onResult(this, Result.No);
            }
        } else if (v == this.rightButton) {
            if (listener != null)
                listener.onResult(this, Result.Ok);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        lastWidth = params.width;
        lastHeight = params.height;
        applySize(params.width, params.height);
    }

    /**
     * show resets the message to centre gravity, so call this after show or from onShown.
     */
    public void setMessageGravity(int gravity) {
        int g = 0;
        if (gravity < 0) {
            g = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (gravity > 0) {
            g = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            g = Gravity.CENTER;
        }
        messageView.setGravity(g);

    }
}
