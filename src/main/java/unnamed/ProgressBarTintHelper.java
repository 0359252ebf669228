package unnamed;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.TintTypedArray;

/**
 * Reads a progress bar's indeterminate and progress drawables from its attributes. SeekBarHelper
 * builds on it; AppCompat's helper of this role is not public.
 */
public class ProgressBarTintHelper {
    public static final int[] TINT_ATTRS = {
        android.R.attr.indeterminateDrawable,
        android.R.attr.progressDrawable
    };

    public final ProgressBar progressBar;

    public ProgressBarTintHelper(ProgressBar view) {
        progressBar = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(progressBar.getContext(), attrs,
            TINT_ATTRS, defStyleAttr, 0);

        Drawable indeterminate = a.getDrawableIfKnown(0);
        if (indeterminate != null) {
            progressBar.setIndeterminateDrawable(indeterminate);
        }

        Drawable progress = a.getDrawableIfKnown(1);
        if (progress != null) {
            progressBar.setProgressDrawable(progress);
        }

        a.recycle();
    }
}
