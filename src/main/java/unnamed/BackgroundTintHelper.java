/*
 * Tracks up to three tints for a view's background and applies the winning one to the current
 * background drawable. A default tint comes from DrawableTintManager for the background resource,
 * a support tint comes from the setSupport methods, and a framework tint is read back through
 * ViewCompat. applySupportBackgroundTint prefers the framework tint where shouldApplyFrameworkTint
 * allows it, then the support tint, then the default. The onSetBackground methods reset the stored
 * resource id and default tint, so they must run whenever the view's background changes.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

public class BackgroundTintHelper {
	public final View view;
	public final DrawableTintManager drawableManager;
	/**
	 * -1 means no known background resource, as after a drawable is set directly.
	 */
	public int backgroundResId = -1;

	/**
	 * Scratch state that each applyTintFromDrawable call reuses and clears first, so nothing from
	 * an earlier call carries over.
	 */
	public TintState tmpInfo;
	/**
	 * Default tint derived from the background resource; null when none applies.
	 */
	public TintState internalBackgroundTint;
	/**
	 * Support tint, created on the first setSupport call and never reset to null here, so from
	 * then on it overrides the default tint.
	 */
	public TintState backgroundTint;

	public BackgroundTintHelper(View view) {
		this.view = view;
		drawableManager = DrawableTintManager.getInstance();
	}

	public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(view.getContext(), attrs, R.styleable.ViewBackgroundHelper,
				defStyleAttr, 0);
		try {
			if (a.hasValue(R.styleable.ViewBackgroundHelper_android_background)) {
				backgroundResId = a.getResourceId(R.styleable.ViewBackgroundHelper_android_background, -1);
				// The manager's tint list becomes the default tint only when it is non-null, so a
				// background without one leaves any earlier default in place.
				ColorStateList tint = drawableManager.getTintList(view.getContext(), backgroundResId);
				if (tint != null) {
					setInternalBackgroundTint(tint);
				}
			}
			if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
				ViewCompat.setBackgroundTintList(view, a.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint));
			}
			if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
				ViewCompat.setBackgroundTintMode(view, DrawableUtils.parseTintMode(a.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1),
						null));
			}
		} finally {
			// Recycling in finally returns the typed array even when a read throws.
			a.recycle();
		}
	}

	public void onSetBackgroundResource(int resId) {
		backgroundResId = resId;

		// Update the default background tint
		setInternalBackgroundTint(drawableManager != null
				? drawableManager.getTintList(view.getContext(), resId)
				: null);

		applySupportBackgroundTint();
	}

	public void onSetBackgroundDrawable(Drawable bg) {
		// Clear any internal tint before applying the new background.
		backgroundResId = -1;
		// Dropping the default tint means only a support or framework tint can tint a drawable
		// that was set directly.
		setInternalBackgroundTint(null);

		applySupportBackgroundTint();
	}

	public void setSupportBackgroundTint(ColorStateList tint) {
		if (backgroundTint == null) {
			backgroundTint = new TintState();
		}
		backgroundTint.tintList = tint;
		backgroundTint.hasTintList = true;

		applySupportBackgroundTint();
	}

	public ColorStateList getSupportBackgroundTintList() {
		return backgroundTint != null ? backgroundTint.tintList : null;
	}

	public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundTint == null) {
			backgroundTint = new TintState();
		}
		backgroundTint.tintMode = tintMode;
		backgroundTint.hasTintMode = true;

		applySupportBackgroundTint();
	}

	public PorterDuff.Mode getSupportBackgroundTintMode() {
		return backgroundTint != null ? backgroundTint.tintMode : null;
	}

	public void applySupportBackgroundTint() {
		final Drawable background = view.getBackground();
		if (background != null) {
			// Returning here means the framework tint was applied, and the support and default
			// tints are skipped entirely.
			if (shouldApplyFrameworkTint()
					&& applyTintFromDrawable(background)) {
				return;
			}

			// The support tint wins over the default, which applies only when no support tint was
			// ever set.
			if (backgroundTint != null) {
				DrawableTintManager.applyTint(background, backgroundTint,
						view.getDrawableState());
			} else if (internalBackgroundTint != null) {
				DrawableTintManager.applyTint(background, internalBackgroundTint,
						view.getDrawableState());
			}
		}
	}

	public void setInternalBackgroundTint(ColorStateList tint) {
		if (tint != null) {
			if (internalBackgroundTint == null) {
				internalBackgroundTint = new TintState();
			}
			internalBackgroundTint.tintList = tint;
			internalBackgroundTint.hasTintList = true;
		} else {
			internalBackgroundTint = null;
		}
		applySupportBackgroundTint();
	}

	public final boolean shouldApplyFrameworkTint() {
		final int sdk = Build.VERSION.SDK_INT;
		// Above Lollipop the framework path is tried only when a default tint exists; on Lollipop
		// itself it is always tried, and below it never is. For example, on API 21 a view with no
		// default tint still tries the framework tint first.
		if (sdk > Build.VERSION_CODES.LOLLIPOP) {
			return internalBackgroundTint != null;
		} else if (sdk == Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		return false;
	}

	public final boolean applyTintFromDrawable(Drawable drawable) {
		if (tmpInfo == null) {
			tmpInfo = new TintState();
		}
		final TintState info = tmpInfo;
		info.clear();

		final ColorStateList tintList = ViewCompat.getBackgroundTintList(view);
		if (tintList != null) {
			info.hasTintList = true;
			info.tintList = tintList;
		}

		final PorterDuff.Mode mode = ViewCompat.getBackgroundTintMode(view);
		if (mode != null) {
			info.hasTintMode = true;
			info.tintMode = mode;
		}

		// Applies only when the view reports a tint list or mode; with neither it returns false,
		// so the caller falls through to the support tint.
		if (info.hasTintList || info.hasTintMode) {
			DrawableTintManager.applyTint(drawable, info,
					view.getDrawableState());
			return true;
		}
		return false;
	}
}
