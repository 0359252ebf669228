package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP link kept up in the background: connect keeps trying until the link is up and again
 * after it drops. Status (1 connected, 0 lost, -1 failed) and each read reach the listener on the
 * main looper, in the order they happened.
 */
public class TcpClient {
	public interface TcpListener {
		void onStatusChanged(TcpClient client, int status);

		void onDataReceived(TcpClient client, byte[] buf, int len);
	}

	public String TAG = "TcpClient";
	private final Object writeLock = new Object();
	private volatile Socket socket = null;
	private volatile Worker worker = null;

	/**
	 * Starts (or restarts, for a new target) the background link to host:port. timeoutMs bounds
	 * each connect attempt and is the pause before the next one.
	 */
	public synchronized void connect(String host, int port, int timeoutMs, TcpListener listener) {
		if (worker != null) {
			worker.running = false;
			worker.interrupt();
			closeQuietly(socket);
		}
		worker = new Worker(host, port, Math.max(timeoutMs, 1), listener);
		worker.start();
	}

	/**
	 * @return the number of bytes sent, or a negative value: -1 no data or no link, -2 write failed
	 */
	public int send(byte[] data) {
		Socket s = socket;
		if (data == null || s == null) return -1;
		try {
			synchronized (writeLock) {
				OutputStream out = s.getOutputStream();
				out.write(data);
				out.flush();
			}
			return data.length;
		} catch (IOException e) {
			// The reader sees the closed socket and reports the loss.
			closeQuietly(s);
			return -2;
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	private static void closeQuietly(Socket s) {
		if (s == null) return;
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	private class Worker extends Thread {
		volatile boolean running = true;
		final String host;
		final int port;
		final int timeoutMs;
		final TcpListener listener;
		final Handler main = new Handler(Looper.getMainLooper());
		int lastStatus = Integer.MIN_VALUE;

		Worker(String host, int port, int timeoutMs, TcpListener listener) {
			super("TcpClient-" + host + ":" + port);
			setDaemon(true);
			this.host = host;
			this.port = port;
			this.timeoutMs = timeoutMs;
			this.listener = listener;
		}

		private void post(Runnable r) {
			main.post(() -> {
				// A replaced worker's late events are dropped.
				if (running && listener != null) r.run();
			});
		}

		private void report(int status) {
			// Repeated failures are reported once until something else happens.
			if (status == -1 && lastStatus == -1) return;
			lastStatus = status;
			post(() -> listener.onStatusChanged(TcpClient.this, status));
		}

		@Override
		public void run() {
			while (running) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), timeoutMs);
					s.setTcpNoDelay(true);
				} catch (IOException e) {
					closeQuietly(s);
					if (!running) return;
					report(-1);
					if (!pause()) return;
					continue;
				}
				if (!running) {
					closeQuietly(s);
					return;
				}
				socket = s;
				report(1);
				try {
					InputStream in = s.getInputStream();
					byte[] buf = new byte[4096];
					int n;
					while (running && (n = in.read(buf)) >= 0) {
						if (n == 0) continue;
						final byte[] data = new byte[n];
						System.arraycopy(buf, 0, data, 0, n);
						post(() -> listener.onDataReceived(TcpClient.this, data, data.length));
					}
				} catch (IOException ignored) {
				}
				if (socket == s) socket = null;
				closeQuietly(s);
				if (!running) return;
				report(0);
				if (!pause()) return;
			}
		}

		private boolean pause() {
			try {
				Thread.sleep(timeoutMs);
				return running;
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
