/*
 * Callback through which an IjkVideoView is handed to a listener.
 */
package unnamed;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public interface VideoViewListener {
	public void attachVideoView(IjkVideoView videoView);
}
