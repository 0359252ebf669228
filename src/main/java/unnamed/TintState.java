package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A tint list and mode, each with a flag saying whether it was set, so a set null differs from
 * an unset one. AppCompat's TintInfo has the role, but its clear() is not public.
 */
public class TintState {
	public ColorStateList tintList;
	public PorterDuff.Mode tintMode;
	public boolean hasTintList;
	public boolean hasTintMode;

	public void clear() {
		tintList = null;
		tintMode = null;
		hasTintList = false;
		hasTintMode = false;
	}
}
