package unnamed;

import android.view.View;
import android.widget.MediaController;

/**
 * Interface definition of a simple media controller.
 */
public interface VideoControls {
	/**
	 * Set the view that acts as the anchor for the control view.
	 * This can for example be a VideoView, or your Activity's main view.
	 * @param view The view to which to anchor the controller when it is visible.
	 */
	void setAnchorView(View view);

	/**
	 * Set the MediaController's media source
	 * @param player Typically the VideoView
	 */
	void setMediaPlayer(MediaController.MediaPlayerControl player);

	/**
	 * Enable/disable the media controls UI.
	 * @param enabled True to enable.
	 */
	void setEnabled(boolean enabled);


	/**
	 * Show the controller on screen.
	 */
	void show();

	/**
	 * Hide the controller from the screen.
	 */
	void hide();


	/**
	 * @return True iff the controller is shown.
	 * @see #show()
	 * @see #hide()
	 */
	boolean isShowing();

	/**
	 * Show the controller on screen.
	 * @param timeout The timeout in milliseconds.
	 * @see #hide()
	 */
	void show(int timeout);


}
