// Stands in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (ijkplayer is not served).
// Only what the app uses: MediaPlayerProxy passes track infos through without reading them.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
