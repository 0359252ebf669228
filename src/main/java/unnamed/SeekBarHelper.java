/*
 * Adds tintable tick marks to a SeekBar, on top of the tinting handled by ProgressBarTintHelper.
 * loadFromAttributes reads the thumb, the tick-mark drawable and the tick-mark tint from the
 * AppCompatSeekBar styleable. The SeekBar's own draw, drawable-state and jump-to-state hooks must
 * call drawTickMarks, drawableStateChanged and jumpDrawablesToCurrentState for the marks to appear
 * and follow state. The tint and its flags stay stored, so a tick mark set later through
 * setTickMark gets the same tint.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public class SeekBarHelper extends ProgressBarTintHelper {
    public final SeekBar seekBar;
    public Drawable tickMark;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    /**
     * Tint is applied only when a flag is set, so a SeekBar without tick-mark tint attributes
     * keeps the drawable's own colors.
     */
    public boolean hasTintList = false;
    public boolean hasTintMode = false;

    public SeekBarHelper(SeekBar view) {
        super(view);
        seekBar = view;
    }

    @Override
    public void loadFromAttributes(AttributeSet attr, int defStyleAttr) {
        super.loadFromAttributes(attr, defStyleAttr);


        Context context = seekBar.getContext();
        TintTypedArray typedArray =
            TintTypedArray.obtainStyledAttributes(context, attr, R.styleable.AppCompatSeekBar, defStyleAttr, 0);

        // Returns null when the attribute is absent, and the SeekBar's current thumb is then kept.
        Drawable thumb = typedArray.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (null != thumb) {
            seekBar.setThumb(thumb);
        }

        // setTickMark tints before the tint attributes below are read, which is why
        // applyTickMarkTint runs again after recycle.
        setTickMark(typedArray.getDrawable(R.styleable.AppCompatSeekBar_tickMark));

        int index = R.styleable.AppCompatSeekBar_tickMarkTintMode;
        if (typedArray.hasValue(index)) {
            // hasValue is checked first, so the -1 default is not used; the current mode is passed
            // as the fallback for values parseTintMode does not recognize.
            tickMarkTintMode = DrawableUtils.parseTintMode(typedArray.getInt(index, -1), tickMarkTintMode);
            hasTintMode = true;
        }

        index = R.styleable.AppCompatSeekBar_tickMarkTint;
        if (typedArray.hasValue(index)) {
            tickMarkTintList = typedArray.getColorStateList(index);
            hasTintList = true;
        }

        typedArray.recycle();
        applyTickMarkTint();
    }

    public final void applyTickMarkTint() {
        if (tickMark != null && (hasTintList || hasTintMode)) {
            // mutate keeps the tint from spreading to other drawables that share the same state,
            // and wrap lets DrawableCompat tint it; the wrapped drawable replaces the field.
            tickMark = DrawableCompat.wrap(tickMark.mutate());
            if (hasTintList) {
                DrawableCompat.setTintList(tickMark, tickMarkTintList);
            }
            if (hasTintMode) {
                DrawableCompat.setTintMode(tickMark, tickMarkTintMode);
            }
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
        }
    }

    public void drawTickMarks(Canvas canvas) {
        if (tickMark != null) {
            final int max = seekBar.getMax();
            // Needs at least two intervals; a max of 0 or 1 draws nothing. With max 4 and a 200 px
            // track, five marks are drawn at 0, 50, 100, 150 and 200 px past the left padding,
            // vertically centered.
            if (max > 1) {
                final int w = tickMark.getIntrinsicWidth();
                final int h = tickMark.getIntrinsicHeight();
                // A negative intrinsic size falls back to a 2 by 2 px mark centered on the tick
                // point.
                final int halfW = w >= 0 ? w / 2 : 1;
                final int halfH = h >= 0 ? h / 2 : 1;
                tickMark.setBounds(-halfW, -halfH, halfW, halfH);
                final float spacing =
                    (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                        / (float) max;
                // Restoring to the saved count undoes the cumulative translations, so later
                // drawing on the canvas is unaffected.
                final int saveCount = canvas.save();
                canvas.translate(seekBar.getPaddingLeft(), seekBar.getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void drawableStateChanged() {
        final Drawable tickMark = this.tickMark;
        if (tickMark != null && tickMark.isStateful()) {
            // setState returns true only when the appearance changed, so a redraw is requested
            // only then.
            if (tickMark.setState(seekBar.getDrawableState())) {
                seekBar.invalidateDrawable(tickMark);
            }
        }
    }

    public void jumpDrawablesToCurrentState() {
        if (tickMark != null) {
            tickMark.jumpToCurrentState();
        }
    }

    public void setTickMark(Drawable tickMark) {
        // Clearing the old drawable's callback stops it from invalidating the SeekBar after it is
        // replaced.
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            // The SeekBar becomes the callback so the mark can request redraws; the mark takes on
            // the view's layout direction and current state before the tint is applied.
            tickMark.setCallback(seekBar);
            DrawableCompat.setLayoutDirection(tickMark,
                ViewCompat.getLayoutDirection(seekBar));
            if (tickMark.isStateful()) {
                tickMark.setState(seekBar.getDrawableState());
            }
            applyTickMarkTint();
        }
        // Always redraw when setting the tick mark.
        seekBar.invalidate();
    }
}
