/*
 * Base Glide target that only stores its assigned request and leaves every lifecycle and load
 * callback empty, so subclasses override just the callbacks they need.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class AbstractDrawableTarget<Z> implements Target<Z> {


	/**
	 * Null until setRequest is called, and getRequest returns it unchanged.
	 */
	public Request request;

	@Override
	public Request getRequest() {
		return request;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public void onStart() {
		// Default empty method.
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		// Default empty method.
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		// Default empty method.
	}

	@Override
	public void onLoadCleared(Drawable placeholder) {
		// Default empty method.
	}


	@Override
	public void onDestroy() {
		// Default empty method.
	}

	@Override
	public void onStop() {

	}


}
