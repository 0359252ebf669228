/*
 * Declares a callback that receives an IjkVideoView together with an integer event code, what.
 */
package unnamed;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public interface VideoEventListener {
    void onVideoEvent(IjkVideoView videoView, int what);
}
