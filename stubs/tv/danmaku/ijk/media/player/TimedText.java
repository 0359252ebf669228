// Stands in for ijkplayer's timed-text type, as MediaPlayerProxy names it (ijkplayer is not served).
// Only what the app uses: MediaPlayerProxy passes it through without reading it.
package tv.danmaku.ijk.media.player;

public class TimedText {
}
