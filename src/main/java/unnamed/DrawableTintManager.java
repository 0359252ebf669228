package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Default tints of drawable resources, and the tinting of a drawable from a TintState, for
 * BackgroundTintHelper. AppCompatDrawableManager keeps both out of its public API.
 */
public class DrawableTintManager {
	public static final DrawableTintManager INSTANCE = new DrawableTintManager();

	public static DrawableTintManager getInstance() {
		return INSTANCE;
	}

	/**
	 * None of this app's drawables comes with a default tint, so there is none for any resource.
	 */
	public ColorStateList getTintList(Context context, int resId) {
		return null;
	}

	/**
	 * Filters the drawable with the list's colour for the given state, in the given mode (SRC_IN
	 * when no mode was set). Without a usable list and mode, any earlier filter is cleared.
	 */
	public static void applyTint(Drawable drawable, TintState tint, int[] state) {
		ColorStateList tintList = tint.hasTintList ? tint.tintList : null;
		PorterDuff.Mode tintMode = tint.hasTintMode ? tint.tintMode : PorterDuff.Mode.SRC_IN;
		if (tintList != null && tintMode != null) {
			drawable.setColorFilter(new PorterDuffColorFilter(tintList.getColorForState(state, 0), tintMode));
		} else {
			drawable.clearColorFilter();
		}
	}
}
