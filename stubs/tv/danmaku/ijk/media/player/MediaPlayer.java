// Stands in for ijkplayer's player interface, as MediaPlayerProxy names it (ijkplayer is not served;
// this is the JR camera's modified player). Only the members MediaPlayerProxy implements and calls.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Declares a media player's controls (data source, surface, prepare, start, pause, seek, stop,
 * release, track and display settings) and the listener interfaces through which the player
 * reports preparation, completion, buffering, seeks, size changes, errors, info, timed text,
 * device connection, received frames and raw data, recordings and snapshots; each listener method
 * gets the reporting player as its first argument.
 */
public interface MediaPlayer {
    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSourcePath(String path);

    void prepare();

    void prepareAsync();

    void start();

    void stop();

    void pause();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getAudioSessionId();

    void setLooping(boolean looping);

    void setRotation(int rotation);

    void setScreenOnWhilePlaying(boolean screenOn);

    ITrackInfo[] getTrackInfo();

    boolean enableTrack(boolean enableTrack);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setOnDeviceConnectedListener(OnDeviceConnectedListener listener);

    void setOnInsertVideoListener(OnInsertVideoListener listener);

    void setOnReceivedFrameListener(OnReceivedFrameListener listener);

    void setOnReceivedOriginalDataListener(OnReceivedOriginalDataListener listener);

    void setOnReceivedRtcpSrDataListener(OnReceivedRtcpSrDataListener listener);

    void setOnRecordVideoListener(OnRecordVideoListener listener);

    void setOnTookPictureListener(OnTookPictureListener listener);

    interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    interface OnTimedTextListener {
        void onTimedText(MediaPlayer mp, TimedText text);
    }

    interface OnDeviceConnectedListener {
        void onDeviceConnected(MediaPlayer mp);
    }

    interface OnInsertVideoListener {
        void onInsertVideo(MediaPlayer mp, int trackIndex);
    }

    interface OnReceivedFrameListener {
        void onReceivedFrame(MediaPlayer mp, byte[] bytes, int streamId, int type, int size);
    }

    interface OnReceivedOriginalDataListener {
        void onReceivedOriginalData(MediaPlayer mp, byte[] bytes, int streamId, int type, int size, int flag);
    }

    interface OnReceivedRtcpSrDataListener {
        void onReceivedRtcpSrData(MediaPlayer mp, byte[] bytes);
    }

    interface OnRecordVideoListener {
        void onRecordVideo(MediaPlayer mp, int ret, String filePath);
    }

    interface OnTookPictureListener {
        void onTookPicture(MediaPlayer mp, int ret, String filePath);
    }
}
