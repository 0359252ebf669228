// Stand-in for tv.danmaku.ijk.media.widget.IjkVideoView, the JR camera maker's modified ijkplayer
// view. No RTSP and no decoding: start() opens the URL's host and port, where the camera (or its
// stand-in, stubs/camera/JrCamera) sends a plain stream of JPEGs, each after a 4-byte big-endian
// length. Once connected it reports prepared; each JPEG goes to the original-data listener as type
// 13 while original output is on and the view is not paused. A lost or failed stream is reported
// to the error listener. Callbacks run on the main looper. The obfuscated names are kept as called.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

public class IjkVideoView extends View {
	/** MediaPlayer.MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO, as ijkplayer reports a lost stream. */
	public static final int MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_IO = -1004;

	public PlayerOptions options = null;
	public int render = 0;
	public int aspectRatio = 0;
	public String videoPath = null;
	public volatile boolean outputOriginalVideo = false;
	public volatile boolean paused = false;

	private PreparedListener preparedListener;
	private ErrorListener errorListener;
	private RtcpSrDataListener rtcpSrDataListener;
	private ReceivedDataListener receivedDataListener;
	private TookPictureListener tookPictureListener;
	private RecordVideoListener recordVideoListener;
	private ReceivedFrameListener receivedFrameListener;
	private OriginalDataListener originalDataListener;
	private DeviceConnectedListener deviceConnectedListener;
	private CompletionListener completionListener;

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Reader reader = null;

	public IjkVideoView(Context context) {
		super(context);
	}

	public void setRender(int render) {
		this.render = render;
	}

	public void setAspectRatio(int aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setVideoPath(String path) {
		this.videoPath = path;
	}

	public void setOptions(PlayerOptions options) {
		this.options = options;
	}

	public void setOutputOriginalVideo(boolean enabled) {
		this.outputOriginalVideo = enabled;
	}

	public void setOnPreparedListener(PreparedListener l) { preparedListener = l; }
	public void setOnErrorListener(ErrorListener l) { errorListener = l; }
	public void setOnReceivedRtcpSrDataListener(RtcpSrDataListener l) { rtcpSrDataListener = l; }
	public void setOnReceivedDataListener(ReceivedDataListener l) { receivedDataListener = l; }
	public void setOnTookPictureListener(TookPictureListener l) { tookPictureListener = l; }
	public void setOnRecordVideoListener(RecordVideoListener l) { recordVideoListener = l; }
	public void setOnReceivedFrameListener(ReceivedFrameListener l) { receivedFrameListener = l; }
	public void setOnReceivedOriginalDataListener(OriginalDataListener l) { originalDataListener = l; }
	public void setOnDeviceConnectedListener(DeviceConnectedListener l) { deviceConnectedListener = l; }
	public void setOnCompletionListener(CompletionListener l) { completionListener = l; }

	/** Opens the stream of the video path; on a running stream it only resumes. */
	public synchronized void start() {
		paused = false;
		Reader r = reader;
		if (r != null && r.isAlive() && r.running) return;
		if (videoPath == null) return;
		reader = new Reader(Uri.parse(videoPath));
		reader.start();
	}

	public void pause() {
		paused = true;
	}

	/** Resumes after pause. */
	public void j0() {
		paused = false;
	}

	/** Stops playback. */
	public void n0() {
		halt();
	}

	/** Releases the player (clearTargetState is kept for the caller's sake; nothing else to clear). */
	public void h0(boolean clearTargetState) {
		halt();
	}

	/** Stops the background play. */
	public void m0() {
		halt();
	}

	/** Touch-down hook of the maker's view (its on-screen controls); this stand-in has none. */
	public void f0() {
	}

	private synchronized void halt() {
		Reader r = reader;
		reader = null;
		if (r != null) r.close();
	}

	private long readTimeoutMs() {
		Object us = options != null ? options.values.get("readtimeout") : null;
		return us instanceof Long ? Math.max(1, (Long) us / 1000) : 5000;
	}

	private class Reader extends Thread {
		volatile boolean running = true;
		final Uri uri;
		Socket socket = null;
		final AtomicReference<byte[]> latest = new AtomicReference<>();
		final long startMs = System.currentTimeMillis();

		Reader(Uri uri) {
			super("IjkVideoView-" + uri);
			setDaemon(true);
			this.uri = uri;
		}

		void close() {
			running = false;
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}

		/** Runs r on the main looper unless this stream was stopped meanwhile. */
		void post(Runnable r) {
			main.post(() -> {
				if (running && reader == this) r.run();
			});
		}

		@Override
		public void run() {
			Socket s = new Socket();
			socket = s;
			try {
				s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 2000);
				s.setSoTimeout((int) readTimeoutMs());
				post(() -> {
					if (preparedListener != null) preparedListener.onPrepared(IjkVideoView.this);
				});
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (running) {
					int len = in.readInt();
					if (len < 0 || len > 32 * 1024 * 1024) throw new IOException("bad frame length " + len);
					byte[] jpeg = new byte[len];
					in.readFully(jpeg);
					if (paused || !outputOriginalVideo) continue;
					// Only the newest frame waits for the main looper; older ones are dropped.
					if (latest.getAndSet(jpeg) == null) {
						final int pts = (int) (System.currentTimeMillis() - startMs);
						post(() -> {
							byte[] frame = latest.getAndSet(null);
							if (frame != null && originalDataListener != null)
								originalDataListener.onReceivedOriginalData(IjkVideoView.this, frame, frame.length, pts, 13, 0);
						});
					}
				}
			} catch (IOException e) {
				if (running) {
					post(() -> {
						if (errorListener != null) errorListener.onError(IjkVideoView.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
					});
				}
			} finally {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
