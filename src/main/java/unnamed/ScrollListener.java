/*
 * Callback reporting that a view scrolled by horizontal and vertical offsets.
 */
package unnamed;

import android.view.View;

public interface ScrollListener {
	public void onScroll(View view, float dx, float dy);
}
