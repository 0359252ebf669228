// Stand-in for a JR Wi-Fi camera (the device RtspPlayer talks to), for runs and tests on loopback.
// Command channel (TCP): frames 0xAA, cmd, len, data, checksum (low byte of the sum of all bytes
// before it), as RtspPlayer.Packet writes them. It answers HELLO (0xFE) with YES, the init (0x06)
// and status (0x07) requests with its SSID (0x06) and password (0x07); keeps the SSID (0x03),
// password (0x04, under 2 characters = none) and light level (0x05) it is sent; reboots on 0x02
// (every link drops, the ports come back after rebootMs). It sends key events (0x01 with 1, 2 or 4)
// when asked. Video port: its picture as JPEGs, each after a 4-byte big-endian length, every
// frameIntervalMs (what the IjkVideoView stand-in reads; no RTSP).
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JrCamera {
	public volatile String ssid = "JR-CAMERA";
	/** "" when the camera has no password. */
	public volatile String password = "12345678";
	/** The light level last set (0x05). */
	public volatile int light = 0;
	/** Every light level received, in order. */
	public final List<Integer> lights = Collections.synchronizedList(new ArrayList<>());
	public volatile int reboots = 0;
	public volatile long rebootMs = 1000;
	public volatile int frameIntervalMs = 100;

	private volatile byte[] jpeg = null;
	private int tcpPort = 0, videoPort = 0;
	private ServerSocket tcpServer, videoServer;
	private final List<Socket> cmdLinks = Collections.synchronizedList(new ArrayList<>());
	private final List<Socket> videoLinks = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean stopped = false;

	/** picture: an image file (JPEG, or anything BitmapFactory reads); null sends no picture. */
	public JrCamera(File picture) throws IOException {
		setPicture(picture);
	}

	public void setPicture(File picture) throws IOException {
		if (picture == null) {
			jpeg = null;
			return;
		}
		byte[] bytes = Files.readAllBytes(picture.toPath());
		if (bytes.length < 2 || (bytes[0] & 0xFF) != 0xFF || (bytes[1] & 0xFF) != 0xD8) {
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bmp == null) throw new IOException("not an image: " + picture);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			bytes = out.toByteArray();
		}
		jpeg = bytes;
	}

	/** Listens on 127.0.0.1 on any free ports. */
	public JrCamera start() throws IOException {
		return start(0, 0);
	}

	/** Listens on 127.0.0.1; a port of 0 takes any free one (see tcpPort(), videoPort()). */
	public synchronized JrCamera start(int tcpPort, int videoPort) throws IOException {
		stopped = false;
		tcpServer = listen(tcpPort);
		videoServer = listen(videoPort);
		this.tcpPort = tcpServer.getLocalPort();
		this.videoPort = videoServer.getLocalPort();
		accept(tcpServer, true);
		accept(videoServer, false);
		return this;
	}

	public int tcpPort() {
		return tcpPort;
	}

	public int videoPort() {
		return videoPort;
	}

	/** Key event: 1 take a photo, 2 start recording, 4 stop recording. */
	public boolean sendKey(int key) {
		return sendAll(0x01, new byte[]{(byte) key});
	}

	/** Drops every link, is away for rebootMs, then listens again on the same ports. */
	public void reboot() {
		reboots++;
		synchronized (this) {
			closeAll();
		}
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(rebootMs);
				synchronized (this) {
					if (!stopped) start(tcpPort, videoPort);
				}
			} catch (Exception ignored) {
			}
		}, "JrCamera-reboot");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		stopped = true;
		closeAll();
	}

	private void closeAll() {
		close(tcpServer);
		close(videoServer);
		for (Socket s : snapshot(cmdLinks)) close(s);
		for (Socket s : snapshot(videoLinks)) close(s);
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return ss;
	}

	private void accept(ServerSocket server, boolean command) {
		daemon("JrCamera-accept-" + server.getLocalPort(), () -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					s.setTcpNoDelay(true);
					(command ? cmdLinks : videoLinks).add(s);
					daemon("JrCamera-link-" + s.getPort(), () -> {
						try {
							if (command) serveCommands(s);
							else serveVideo(s);
						} catch (IOException | InterruptedException ignored) {
						} finally {
							(command ? cmdLinks : videoLinks).remove(s);
							close(s);
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private void serveCommands(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		while (true) {
			int flag = in.read();
			if (flag < 0) return;
			if (flag != 0xAA) continue;
			int cmd = in.readUnsignedByte();
			int len = in.readUnsignedByte();
			byte[] data = new byte[len];
			in.readFully(data);
			int sum = in.readUnsignedByte();
			if (sum != checksum(cmd, data)) continue;
			switch (cmd) {
				case 0xFE:
					send(s, 0xFE, "YES".getBytes(StandardCharsets.UTF_8));
					break;
				case 0x06:
					send(s, 0x06, ssid.getBytes(StandardCharsets.UTF_8));
					break;
				case 0x07:
					send(s, 0x07, password.getBytes(StandardCharsets.UTF_8));
					break;
				case 0x03:
					ssid = new String(data, StandardCharsets.UTF_8);
					break;
				case 0x04:
					password = len < 2 ? "" : new String(data, StandardCharsets.UTF_8);
					break;
				case 0x05:
					if (len > 0) {
						light = data[0] & 0xFF;
						lights.add(light);
					}
					break;
				case 0x02:
					reboot();
					return;
			}
		}
	}

	private void serveVideo(Socket s) throws IOException, InterruptedException {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		while (true) {
			byte[] frame = jpeg;
			if (frame != null) {
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
			}
			Thread.sleep(frameIntervalMs);
		}
	}

	private static int checksum(int cmd, byte[] data) {
		int sum = 0xAA + cmd + data.length;
		for (byte b : data) sum += b & 0xFF;
		return sum & 0xFF;
	}

	private boolean sendAll(int cmd, byte[] data) {
		boolean sent = false;
		for (Socket s : snapshot(cmdLinks)) sent |= send(s, cmd, data);
		return sent;
	}

	/**
	 * One frame per write, and a short gap after it: the app parses each read as one frame, so
	 * frames must not run together.
	 */
	private static boolean send(Socket s, int cmd, byte[] data) {
		byte[] frame = new byte[data.length + 4];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) cmd;
		frame[2] = (byte) data.length;
		System.arraycopy(data, 0, frame, 3, data.length);
		frame[frame.length - 1] = (byte) checksum(cmd, data);
		try {
			OutputStream out = s.getOutputStream();
			synchronized (out) {
				out.write(frame);
				out.flush();
				Thread.sleep(30);
			}
			return true;
		} catch (IOException | InterruptedException e) {
			return false;
		}
	}

	private static List<Socket> snapshot(List<Socket> list) {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
