/*
 * Builds plain text, container and colour views, applies their colours and click handling, and
 * adds each to the given parent when there is one before returning it. Position and size are set
 * in a separate step through setViewFrame or setViewSize, which pass straight through to
 * DeviceViewUtils. createButton is createTextView plus a caller-chosen pressed colour.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds the plain views the screens lay out by absolute frames, each added to its parent when
 * one is given.
 */
public class ViewFactory {
    // align: < 0 start, > 0 end, 0 centered
    public static TextView createTextView(Context context, ViewGroup parent, String text, int color, int align, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setAllCaps(false);
        // With align -1 the text is start-aligned and vertically centred, with 1 it is end-aligned
        // and vertically centred, and with 0 it is centred on both axes. Only the sign of align
        // counts, so -5 behaves like -1.
        view.setGravity(align < 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                : align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        if (listener != null) {
            // Only texts given a listener get a pressed colour here, and it is a fixed constant.
            // Texts without a listener keep the single colour and stay unclickable.
            DeviceViewUtils.setTextColorState(context, view, color, 0x80999999);
            view.setClickable(true);
            view.setOnClickListener(listener);
        }
        // With a null parent the caller must add the view itself. Either way, the frame is set
        // afterwards through setViewFrame or setViewSize.
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    // A clickable text whose colour turns to pressedColor while pressed.
    public static TextView createButton(Context context, ViewGroup parent, String text, int color, int pressedColor, int align, View.OnClickListener listener) {
        // createTextView has already set any colour state. This later call sets it again with the
        // caller's pressedColor. With a null listener the text gets the pressed colour but
        // createTextView leaves it unclickable.
        TextView view = createTextView(context, parent, text, color, align, listener);
        DeviceViewUtils.setTextColorState(context, view, color, pressedColor);
        return view;
    }

    public static FrameLayout createContainer(Context context, ViewGroup parent, int color) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public static View createColorView(Context context, ViewGroup parent, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public static void setViewFrame(float left, float top, float width, float height, View view) {
        DeviceViewUtils.setFrameLayoutFrame(left, top, width, height, view);
    }

    public static void setViewSize(float width, float height, View view) {
        DeviceViewUtils.setViewSize(width, height, view);
    }
}
