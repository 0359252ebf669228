/*
 * Wraps another MediaPlayer and forwards every playback, data-source, surface and query call
 * unchanged to it. The listener setters differ: each non-null listener is wrapped in an adapter
 * registered on the delegate, and the adapter replaces the player argument of the callback with
 * this proxy. Listeners therefore always receive the object callers hold, not the wrapped one.
 * Passing null clears the delegate's listener. The delegate field must be assigned before any
 * method is called, since no method checks it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.MediaPlayer;
import tv.danmaku.ijk.media.player.TimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class MediaPlayerProxy implements MediaPlayer {

    /**
     * Public and not final, so it can be swapped; listeners already registered stay on whichever
     * player was the delegate when they were set.
     */
    public MediaPlayer delegate;

    /**
     * Plain forwarding methods like this one add no checks, so any exception from the delegate
     * reaches the caller directly.
     */
    @Override
    public void setLooping(boolean looping) {
        delegate.setLooping(looping);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return delegate.getTrackInfo();
    }

    @Override
    public int getVideoWidth() {
        return delegate.getVideoWidth();
    }

    @Override
    public void setRotation(int rotation) {
        delegate.setRotation(rotation);
    }

    @Override
    public int getVideoHeight() {
        return delegate.getVideoHeight();
    }

    @Override
    public int getAudioSessionId() {
        return delegate.getAudioSessionId();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        delegate.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public long getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return delegate.getDuration();
    }

    /**
     * TargetApi only silences lint about the API level and performs no runtime version check, so
     * the delegate receives this call on any platform.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        delegate.setDataSource(context, uri, headers);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setSurface(Surface surface) {
        delegate.setSurface(surface);
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public boolean enableTrack(boolean enableTrack) {
        return delegate.enableTrack(enableTrack);
    }

    @Override
    public int getVideoSarNum() {
        return delegate.getVideoSarNum();
    }

    @Override
    public void setDataSourcePath(String path) {
        delegate.setDataSourcePath(path);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        delegate.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        delegate.prepareAsync();
    }

    @Override
    public void prepare() {
        delegate.prepare();
    }

    /**
     * Returns the wrapped player itself; listeners set directly on it receive that player, not
     * this proxy, in their callbacks.
     */
    public MediaPlayer getDelegate() {
        return delegate;
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void seekTo(long msec) {
        delegate.seekTo(msec);
    }

    /**
     * The adapter forwards the buffered percentage unchanged and only swaps the player argument; a
     * null listener clears the delegate's listener instead of installing an adapter that would
     * dereference null.
     */
    @Override
    public void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener listener) {
        if (listener != null) {
            delegate.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    listener.onBufferingUpdate(MediaPlayerProxy.this, percent);
                }
            });
        } else {
            delegate.setOnBufferingUpdateListener(null);
        }
    }

    /**
     * Completion is reported with this proxy as the player, so a listener that compares the
     * argument to the object it configured finds a match.
     */
    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (listener != null) {
            delegate.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion(MediaPlayerProxy.this);
                }
            });
        } else {
            delegate.setOnCompletionListener(null);
        }
    }

    /**
     * Device-connected events are relayed the same way, with no extra data to carry over.
     */
    @Override
    public void setOnDeviceConnectedListener(final MediaPlayer.OnDeviceConnectedListener listener) {
        if (listener != null) {
            delegate.setOnDeviceConnectedListener(new MediaPlayer.OnDeviceConnectedListener() {
                @Override
                public void onDeviceConnected(MediaPlayer mp) {
                    listener.onDeviceConnected(MediaPlayerProxy.this);
                }
            });
        } else {
            delegate.setOnDeviceConnectedListener(null);
        }
    }

    /**
     * The adapter returns the listener's boolean, so the wrapped listener decides whether the
     * error counts as handled, exactly as if it were registered directly.
     */
    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        if (listener != null) {
            delegate.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return listener.onError(MediaPlayerProxy.this, what, extra);
                }
            });
        } else {
            delegate.setOnErrorListener(null);
        }
    }

    /**
     * Like the error adapter, the info adapter passes what and extra through and returns the
     * listener's result.
     */
    @Override
    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        if (listener != null) {
            delegate.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return listener.onInfo(MediaPlayerProxy.this, what, extra);
                }
            });
        } else {
            delegate.setOnInfoListener(null);
        }
    }

    /**
     * The inserted track index is forwarded as received.
     */
    @Override
    public void setOnInsertVideoListener(final MediaPlayer.OnInsertVideoListener listener) {
        if (listener != null) {
            delegate.setOnInsertVideoListener(new MediaPlayer.OnInsertVideoListener() {
                @Override
                public void onInsertVideo(MediaPlayer mp, int trackIndex) {
                    listener.onInsertVideo(MediaPlayerProxy.this, trackIndex);
                }
            });
        } else {
            delegate.setOnInsertVideoListener(null);
        }
    }

    /**
     * Prepared callbacks are translated to this proxy too, which matters after prepareAsync, when
     * the player is identified only through the callback.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        if (listener != null) {
            delegate.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listener.onPrepared(MediaPlayerProxy.this);
                }
            });
        } else {
            delegate.setOnPreparedListener(null);
        }
    }

    /**
     * The frame byte array is passed on as the same reference, along with streamID, type and size,
     * so any copying is left to the listener.
     */
    @Override
    public void setOnReceivedFrameListener(final MediaPlayer.OnReceivedFrameListener listener) {
        if (listener != null) {
            delegate.setOnReceivedFrameListener(new MediaPlayer.OnReceivedFrameListener() {
                @Override
                public void onReceivedFrame(MediaPlayer mediaPlayer, byte[] bytes, int streamID, int type, int size) {
                    listener.onReceivedFrame(MediaPlayerProxy.this, bytes, streamID, type, size);
                }
            });
        } else {
            delegate.setOnReceivedFrameListener(null);
        }
    }

    /**
     * Same as the frame adapter, with the extra flag argument also passed through.
     */
    @Override
    public void setOnReceivedOriginalDataListener(final MediaPlayer.OnReceivedOriginalDataListener listener) {
        if (listener != null) {
            delegate.setOnReceivedOriginalDataListener(new MediaPlayer.OnReceivedOriginalDataListener() {
                @Override
                public void onReceivedOriginalData(MediaPlayer mediaPlayer, byte[] bytes, int streamID, int type, int size, int flag) {
                    listener.onReceivedOriginalData(MediaPlayerProxy.this, bytes, streamID, type, size, flag);
                }
            });
        } else {
            delegate.setOnReceivedOriginalDataListener(null);
        }
    }

    /**
     * The received byte array is relayed as is, with the proxy substituted for the player.
     */
    @Override
    public void setOnReceivedRtcpSrDataListener(final MediaPlayer.OnReceivedRtcpSrDataListener listener) {
        if (listener != null) {
            delegate.setOnReceivedRtcpSrDataListener(new MediaPlayer.OnReceivedRtcpSrDataListener() {
                @Override
                public void onReceivedRtcpSrData(MediaPlayer mediaPlayer, byte[] bytes) {
                    listener.onReceivedRtcpSrData(MediaPlayerProxy.this, bytes);
                }
            });
        } else {
            delegate.setOnReceivedRtcpSrDataListener(null);
        }
    }

    /**
     * The result code and file path from the delegate reach the listener unchanged.
     */
    @Override
    public void setOnRecordVideoListener(final MediaPlayer.OnRecordVideoListener listener) {
        if (listener != null) {
            delegate.setOnRecordVideoListener(new MediaPlayer.OnRecordVideoListener() {
                @Override
                public void onRecordVideo(MediaPlayer mp, int ret, String filePath) {
                    listener.onRecordVideo(MediaPlayerProxy.this, ret, filePath);
                }
            });
        } else {
            delegate.setOnRecordVideoListener(null);
        }
    }

    /**
     * Seek completion after seekTo is reported against this proxy.
     */
    @Override
    public void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
        if (listener != null) {
            delegate.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    listener.onSeekComplete(MediaPlayerProxy.this);
                }
            });
        } else {
            delegate.setOnSeekCompleteListener(null);
        }
    }

    /**
     * The TimedText object is passed on untouched.
     */
    @Override
    public void setOnTimedTextListener(final MediaPlayer.OnTimedTextListener listener) {
        if (listener != null) {
            delegate.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    listener.onTimedText(MediaPlayerProxy.this, text);
                }
            });
        } else {
            delegate.setOnTimedTextListener(null);
        }
    }

    /**
     * As with recording, the result code and file path are forwarded unchanged.
     */
    @Override
    public void setOnTookPictureListener(final MediaPlayer.OnTookPictureListener listener) {
        if (listener != null) {
            delegate.setOnTookPictureListener(new MediaPlayer.OnTookPictureListener() {
                @Override
                public void onTookPicture(MediaPlayer mp, int ret, String filePath) {
                    listener.onTookPicture(MediaPlayerProxy.this, ret, filePath);
                }
            });
        } else {
            delegate.setOnTookPictureListener(null);
        }
    }

    /**
     * Width, height, sar_num and sar_den are forwarded in the delegate's order.
     */
    @Override
    public void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener listener) {
        if (listener != null) {
            delegate.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    listener.onVideoSizeChanged(MediaPlayerProxy.this, width, height, sar_num, sar_den);
                }
            });
        } else {
            delegate.setOnVideoSizeChangedListener(null);
        }
    }

    /**
     * start and stop go straight to the delegate and no state is kept here, so isPlaying always
     * reflects the delegate.
     */
    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }
}
