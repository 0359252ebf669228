// Stand-in for a listener type of the JR camera maker's modified ijkplayer IjkVideoView
// (tv.danmaku.ijk.media.widget), shaped from what unnamed.RtspPlayer hands to the view.
package tv.danmaku.ijk.media.widget;

public interface RecordVideoListener {
	void onRecordVideo(IjkVideoView view, int status, String filePath);
}
