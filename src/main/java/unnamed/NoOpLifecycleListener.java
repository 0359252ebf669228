package unnamed;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * A lifecycle listener that listens to no lifecycle events.
 */
public class NoOpLifecycleListener implements ConnectivityMonitor {

	/**
	 * Every callback is empty, so registering this listener has no effect.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStop() {

	}

}
