package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import tv.danmaku.ijk.media.widget.*;

/**
 * Controller for one device: a TCP command channel plus an RTSP video view. Callbacks from
 * TcpClient and from the view land here. The view methods dereference videoView without a null
 * check, so init must run before any of them.
 */
public class RtspPlayer extends BaseController implements TcpClient.TcpListener {
	private static final String TAG = "lxJrSdk";
	/** The camera's address (the system property jr.host, else the camera's own): its command channel
	 * (TCP) and its video (rtsp://host:rtspPort/logic_34). */
	public static String host = System.getProperty("jr.host", "192.168.199.1");
	public static int tcpPort = 8080, rtspPort = 6060;
	// 获取单例实例
	public static final RtspPlayer INSTANCE = new RtspPlayer();
	/**
	 * Returns the shared instance. The constructor is still public, and each separate instance
	 * owns its own client and parser.
	 */
	public static RtspPlayer getInstance() {
		return INSTANCE;
	}
	public IjkVideoView videoView = null;
	public final TcpClient client = new TcpClient();
	public PlayerListener listener = null;
	public boolean playing = false;
	public boolean frameReceived = false;
	public final Packet packetParser = new Packet();
	public HeartbeatThread heartbeat = null; // 定义心跳线程

	// TCP连接状态
	public ConnectionEvent state = ConnectionEvent.Nil;
	/**
	 * This runs on every prepare, so each restart turns original video output on again.
	 */
	public final PreparedListener preparedListener = mp -> mp.setOutputOriginalVideo(true);

	// 播放错误监听器
	public final ErrorListener errorListener;
	// 定义接收RTCP SR数据的监听器
	public final RtcpSrDataListener rtcpSrListener;

	// Data-1和Data-2数据解析相关变量
	public boolean size1Known = false;
	/**
	 * -1 marks a dimension not yet reported. size1Known and size2Known say whether the matching
	 * record has arrived.
	 */
	public int width1 = -1;
	public int height1 = -1;
	public boolean size2Known = false;
	public int pictureWidth = -1;
	public int pictureHeight = -1;
	public int videoWidth = -1;
	public int videoHeight = -1;

	public final ReceivedDataListener dataListener;
	// 拍照回调
	public final TookPictureListener tookPictureListener;
	// 录像回调
	public final RecordVideoListener recordVideoListener;
	// 接收帧数据的监听器
	public final ReceivedFrameListener receivedFrameListener;
	// 原始数据监听器
	public final OriginalDataListener originalDataListener;
	// 连接成功回调
	public final DeviceConnectedListener deviceConnectedListener;
	// 播放完成回调
	public final CompletionListener completionListener;
	// 触摸事件监听器
	@SuppressLint("ClickableViewAccessibility")
	public final View.OnTouchListener touchListener;

	// 公共构造函数，允许外部创建实例
	public RtspPlayer() {
		// 初始化内部监听器成员变量
		this.errorListener = (mp, what, extra) -> this.onError(mp, what, extra);
		this.rtcpSrListener = (ivPlayer, data) -> {};
		this.dataListener = (ivPlayer, data) -> this.onReceivedData(ivPlayer, data);
		this.tookPictureListener = (ivPlayer, status, filePath) -> {
			Log2.logFormatted(TAG, "拍照:%d %s", status, filePath);
		};
		this.recordVideoListener = (ivPlayer, status, filePath) -> {
			Log2.logFormatted(TAG, "录像:%d %s", status, filePath);
		};
		this.receivedFrameListener = (ivPlayer, data, size, pts, type) -> {};
		this.originalDataListener = (ivPlayer, data, size, pts, type, freq) ->this.onReceivedFrame(ivPlayer, data, size, pts, type, freq);
		this.deviceConnectedListener = (ivPlayer) -> {
			Log2.logFormatted(TAG, "连接成功");
		};
		this.completionListener = (ivPlayer) -> {
			this.resetState(ivPlayer);
		};
		this.touchListener = (v, event) -> this.onTouch(v, event);
	}

	// 重置状态
	private void resetState(IjkVideoView view) {
		Log2.logFormatted(TAG, "结束监听");
		// These are the same three calls, in the same order, as in stopVideo and stop. Keep
		// all three in step.
		videoView.n0();
		videoView.h0(true);
		videoView.m0();
		// The view is stopped, so play may start it again.
		playing = false;

		// Sizes are cleared so the next stream must report Data-1 and Data-2 again.
		size1Known = false;
		width1 = -1;
		height1 = -1;
		size2Known = false;
		pictureWidth = -1;
		pictureHeight = -1;
		videoWidth = -1;
		videoHeight = -1;
	}

	// 处理触摸事件
	private boolean onTouch(View v, MotionEvent event) {
		Log2.logFormatted(TAG, "触摸: %d", event.getAction());
		// Only ACTION_DOWN triggers f0. Move and up events pass through untouched.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			videoView.f0();
		}
		return false; // 继续传递事件
	}

	/**
	 * 处理播放错误
	 * @param mp 播放器实例
	 * @param what 错误代码
	 * @param extra 错误详情
	 */
	private boolean onError(IjkVideoView mp, int what, int extra) {

		// 重启流
		restartStream();
		// This runs right after restartStream returns, while the stop and start are still queued
		// on the view.
		size1Known = false;
		width1 = -1;
		height1 = -1;
		size2Known = false;
		pictureWidth = -1;
		pictureHeight = -1;
		videoWidth = -1;
		videoHeight = -1;
		return true; // 表示已处理错误
	}

	/**
	 * 处理接收到的数据
	 * @param mp 播放器实例
	 * @param data 接收到的数据
	 */
	private void onReceivedData(IjkVideoView mp, byte[] data) {
		// 假设数据格式的第一个字节是类型标识
		byte dataType = data[0];
		// 尝试获取视频宽度和高度
		switch (dataType) {
			// Fields are big-endian 16-bit values: bytes 0x05 0x00 give 1280, and 0x02 0xD0 give
			// 720. Type 1 needs at least 5 bytes and type 2 needs 9. Other type bytes are ignored.
			case 1:
				width1 = (data[1] << 8) | (data[2] & 0xFF);
				height1 = (data[3] << 8) | (data[4] & 0xFF);
				size1Known = true;
				Log2.logFormatted(TAG, "Data-1: %dx%d" , width1, height1);
				break;
			case 2:
				// Data-2: [类型=2] [pw高8位] [pw低8位] [ph高8位] [ph低8位] [vw高8位] [vw低8位] [vh高8位] [vh低8位]
				pictureWidth = (data[1] << 8) | (data[2] & 0xFF);
				pictureHeight = (data[3] << 8) | (data[4] & 0xFF);
				videoWidth = (data[5] << 8) | (data[6] & 0xFF);
				videoHeight = (data[7] << 8) | (data[8] & 0xFF);
				size2Known = true;
				Log2.logFormatted(TAG, "Data-2: P:%dx%d  V:%dx%d" , pictureWidth, pictureHeight, videoWidth, videoHeight);
				break;
		}

	}

	// 处理原始视频数据回调
	private void onReceivedFrame(IjkVideoView ivPlayer, byte[] data, int size, int pts, int type, int freq) {
		// Without a listener nothing is forwarded and frameReceived is never set, so
		// isPlaying stays false.
		if (listener != null) {
			String logMsg = String.format(Locale.ENGLISH,
				"帧回调OriginalData[%d]: %dx%d %d",
				type, size, pts, DeviceViewUtils.isMainThread() ? 1 : 0);
			// 通知监听器有视频帧可用
			if(type == 13){
				listener.onFrame(this, 1, data, size, pts);
				frameReceived = true;
			}else {
				DeviceViewUtils.bytesToDisplayString(TAG + " " + logMsg, true, data, data.length);
			}
		}
	}

	// 停止视频播放
	private void stopVideo() {
		videoView.n0();
		videoView.h0(true);
		videoView.m0();
	}

	// 开始视频播放
	private void startPlayback() {
		// Same render, aspect and path as play, but playing is left alone. restartStream
		// calls this only while playing is true.
		videoView.setRender(2);
		videoView.setAspectRatio(3);
		videoView.setVideoPath("rtsp://" + host + ":" + rtspPort + "/logic_34");
		videoView.start();
	}

	// Activity 生命周期方法
	@Override
	public void onActivityStop(Context context) {
		if (videoView != null && playing) {
			videoView.pause();
		}
	}

	@Override
	public void onActivityStart(Context context) {
		if (videoView != null && playing) {
			videoView.j0();
		}
	}

	// Activity 生命周期方法
	@Override
	public void onActivityCreate(Context context, Bundle savedInstanceState) {

	}

	@Override
	public void attachView(ViewGroup container) {
		if (videoView != null && container != null) {
			// addView throws if videoView already has a parent, so it is detached first.
			if (videoView.getParent() instanceof ViewGroup)
				((ViewGroup) videoView.getParent()).removeView(videoView);
			container.addView(videoView);
		}
	}

	/**
	 * Returns whatever client.send returns. setExposureIso treats a negative value as failure.
	 */
	public int sendPacket(byte[] packet) {
		return client.send(packet);
	}

	public int sendWifiName(String ssid) {
		// An empty name makes the builder return null, and that null is passed on to client.send.
		byte[] wifiSsidPacket = RtspPlayer.Packet.buildWifiSsidPacket(ssid);
		return sendPacket(wifiSsidPacket);
	}

	public final void applyOptions(IjkVideoView view) {
		PlayerOptions options = PlayerOptions.create();
		options.setLong("mediacodec", 0L);
		// 5 * 1000 * 1000 = 5,000,000.
		options.setLong("readtimeout", 5 * 1000 * 1000L);
		options.setLong("preferred-image-type", 0L);
		options.setLong("image-quality-min", 2L);
		options.setLong("image-quality-max", 20L);
		options.setLong("preferred-video-type", 2L);
		options.setLong("video-need-transcoding", 1L);
		options.setLong("mjpeg-pix-fmt", 1L);
		options.setLong("video-quality-min", 2L);
		options.setLong("video-quality-max", 20L);
		options.setLong("x264-option-preset", 0L);
		options.setLong("x264-option-tune", 5L);
		options.setLong("x264-option-profile", 1L);
		options.setString("x264-params", "crf=23");
		options.setLong("auto-drop-record-frame", 3L);
		// FFmpeg's explode mode stops decoding on detected errors instead of concealing them.
		options.setOption( "err_detect", "explode");
		view.setOptions(options);
	}

	// 启动心跳线程
	public final void startHeartbeat() {
		// stopHeartbeat always clears the field, so the null check below always passes and a fresh
		// thread starts.
		stopHeartbeat(); // 先停止可能存在的线程
		if (heartbeat == null) {
			heartbeat = new HeartbeatThread();
			heartbeat.start();
		}
	}
	// 停止心跳线程
	public final void stopHeartbeat() {
		if (heartbeat != null) {
			// Clearing running ends the loop. The interrupt breaks out of sleep at once through
			// the catch.
			heartbeat.running = false;
			heartbeat.interrupt();
			heartbeat = null;
		}
	}

	/**
	 * 设置RTSP播放器视图
	 * @return 设置是否成功
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final boolean setupView(IjkVideoView view) {
		// A null view returns false and nothing is set. init ignores this result.
		if (view == null) {
			return false;
		}

		view.setRender(2);
		view.setAspectRatio(3);

		// 设置播放器回调监听
		// 设置视频准备就绪监听器
		view.setOnPreparedListener(preparedListener);
		// 设置错误监听器
		view.setOnErrorListener(errorListener);
		// 设置RTCP SR数据监听器
		view.setOnReceivedRtcpSrDataListener(rtcpSrListener);
		// 设置接收数据监听器
		view.setOnReceivedDataListener(dataListener);
		// 设置拍照完成回调
		view.setOnTookPictureListener(tookPictureListener);
		// 设置录像完成回调
		view.setOnRecordVideoListener(recordVideoListener);
		// 设置接收帧数据监听器
		view.setOnReceivedFrameListener(receivedFrameListener);
		// 设置接收原始数据监听器
		view.setOnReceivedOriginalDataListener(originalDataListener);
		// 设置设备实际连接成功回调
		view.setOnDeviceConnectedListener(deviceConnectedListener);
		// 设置播放完成监听
		view.setOnCompletionListener(completionListener);
		// 设置触摸事件监听器
		view.setOnTouchListener(touchListener);

		// 应用ijkplayer配置
		applyOptions(view);

		return true;
	}

	// TcpClient.TcpListener
	@Override
	public void onStatusChanged(TcpClient tcpClient, int status) {
		// Ignores callbacks from any other TcpClient.
		if(tcpClient != client) return;
		ConnectionEvent event = null;
		// -1, 0 and 1 map to Nil, Dis and Ed. Any other code leaves the state unchanged.
		switch (status){
			case -1: event = ConnectionEvent.Nil;break;
			case 0: event = ConnectionEvent.Dis;break;
			case 1: event = ConnectionEvent.Ed;break;
		}
		if(event != null){
			this.updateState(event);
		}
	}

	// 更新连接状态
	public final void updateState(ConnectionEvent newState) {
		// Init packets go out on every Ed report, even when the state is already Ed. The listener
		// hears only real changes.
		if (newState == ConnectionEvent.Ed) {
			sendInitPackets();
		}
		if (state != newState) {
			state = newState;
			// 通知监听器状态变化
			if (this.listener != null) {
				this.listener.onConnectionChanged(this, newState);
			}
		}
	}

	// 发送连接初始数据包
	public final void sendInitPackets() {
		byte[] initPacket = RtspPlayer.Packet.buildInitPacket();
		byte[] statusPacket = RtspPlayer.Packet.buildStatusPacket();

		// 分别发送两个初始化包
		if (initPacket != null && initPacket.length > 0) {
			sendPacket(initPacket);
		}
		if (statusPacket != null && statusPacket.length > 0) {
			sendPacket(statusPacket);
		}
	}

	// TcpClient.TcpListener
	@Override
	public void onDataReceived(TcpClient tcpClient, byte[] bytes, int len) {
		if(tcpClient != client) return;
		// Accepts only a count that fits in the buffer. The copy drops bytes past len, since the
		// buffer may be larger than the data.
		if (bytes != null && len > 0 && bytes.length >= len) {
			// 只处理有效的数据部分
			byte[] validData = new byte[len];
			System.arraycopy(bytes, 0, validData, 0, len);

			// 数据回调
			DeviceViewUtils.bytesToDisplayString(TAG + " " + "TCP Data:", true, validData, validData.length);
			// 交给Packet类解析原始数据
			packetParser.parse(this, validData, this.listener);
			// 保存解析出的 WiFi 名称和密码
			wifiInfo.ssid = Packet.getSsidValue(packetParser);
			wifiInfo.password = Packet.getWifiPassword(packetParser);
			// 通知监听器原始数据
			if (this.listener != null) {
				this.listener.onRawData(this, validData);
			}
		}
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	// 重启流（内部方法）
	public final void restartStream() {
		// 先暂停视频
		videoView.post(() -> {
			stopVideo();
		});
		// 重新开始视频播放
		if(playing){
			videoView.postDelayed(() -> {
				// A stop within the delay cancels the restart.
				if (playing) startPlayback();
			}, 500);
		}
	}

	/**
	 * 连接设备并启动心跳
	 */
	@Override
	public int connect() {
		client.TAG = "Mjx命令";
		// Returns 0 without waiting for the connection. State arrives later through
		// onStatusChanged. The heartbeat starts now but sends nothing until isConnected is true.
		client.connect(host, tcpPort, 500, this);

		// 启动心跳线程
		startHeartbeat();

		return 0;
	}

	// 发送查询设备信息数据包
	@Override
	public int reboot() {
		byte[] packet = Packet.buildQueryPacket();
		return sendPacket(packet);
	}

	/**
	 * 发送初始化包和状态请求包
	 * @return 发送状态 0成功
	 */
	@Override
	public int fetchWifiCfg() {
		// Unlike sendInitPackets, these packets are not checked and the send results are ignored.
		sendPacket(Packet.buildInitPacket());
		sendPacket(Packet.buildStatusPacket());
		return 0;
	}

	/**
	 * 创建视图
	 * @return 创建是否成功 0成功
	 */
	@Override
	public int init(Context ctx) {
		videoView = new IjkVideoView(ctx);
		setupView(videoView);
		return 0;
	}

	// 设置灯光等级
	@Override
	public int setExposureIso(int level) {
		byte[] packet = Packet.buildLightPacket(level);
		int result = sendPacket(packet);
		// configState.expIso changes only when the send did not report failure.
		if (result >= 0) {
			configState.expIso = level;
		}
		return result;
	}

	/**
	 * 设置Wifi帐号密码
	 * @return 设置是否成功 0成功
	 */
	@Override
	public int setApInfo(String ssid, String password) {
		// Both send results are ignored. The password packet is null for lengths 2 to 7 or above
		// 30.
		sendWifiName(ssid);
		setApPwd(password);
		return 0;
	}

	/**
	 * 设置Wifi密码
	 * @return 设置是否成功 0成功
	 */
	@Override
	public int setApPwd(String password) {
		byte[] packet = Packet.buildWifiPasswordPacket(password);
		return sendPacket(packet);
	}

	/**
	 * 设置音频开关
	 * @param enabled true: 开启音频, false: 关闭音频
	 * @return 设置是否成功 0成功
	 */
	@Override
	public int setRecording(boolean enabled) {
		return 0;
	}

	/**
	 * 开始播放视频流
	 * @return 开始播放是否成功 0成功
	 */
	@Override
	public int play() {
		Log2.logFormatted(TAG, "StPlay: ", "rtsp://" + host + ":" + rtspPort + "/logic_34");
		if (playing) {
			return 1;
		}

		// playing is set before start, so a repeated call returns 1 and restartStream treats the
		// stream as active.
		playing = true;
		// 重置帧接收状态
		frameReceived = false;

		videoView.setRender(2);
		videoView.setAspectRatio(3);
		videoView.setVideoPath("rtsp://" + host + ":" + rtspPort + "/logic_34");
		videoView.start();
		return 0;
	}

	/**
	 * 停止播放视频流
	 * @return 停止播放是否成功 0成功
	 */
	@Override
	public int stop() {
		if (!playing) {
			return 1;
		}
		playing = false;

		videoView.n0();
		videoView.h0(true);
		videoView.m0();

		// 重置帧接收状态
		frameReceived = false;
		return 0;
	}

	/**
	 * 检查播放器是否已连接
	 * @return 是否已连接 true:已连接, false:未连接
	 */
	@Override
	public boolean isConnected() {
		// TCP 已连接且连接状态为 Ed
		return client.isConnected() && state == ConnectionEvent.Ed;
	}

	/**
	 * 返回视频是否已经开始播放
	 * @return 视频是否已播放 true: 已播放, false: 未播放
	 */
	@Override
	public boolean isPlaying() {
		// 是否已收到过一帧视频数据
		return frameReceived;
	}

	/**
	 * 返回录制状态
	 * @return 录制状态 true: 正在录制, false: 未录制
	 */
	@Override
	public boolean isBusy() {
		return false;
	}

	// 返回设备是否支持SeekBar
	@Override
	public boolean isOptionalFeature() {
		return false;
	}

	@Override
	public DeviceType getType() {
		return DeviceType.JR;
	}

	/**
	 * Frame codec for the command channel. It also holds the last Wi-Fi values and heartbeat
	 * reply. Frame layout: 0xAA, cmd, len, data, checksum.
	 */
	public static class Packet{
		public interface PacketHandler{
			void onPacket(Packet packet);
		}
		public long lastHeartbeatRx = 0;
		public String ssid = null;
		public String wifiPassword = null;
		public PacketHandler handler = null;
		// 获取 WiFi 名称
		public static String getSsidValue(Packet packet) {
			return packet.ssid;
		}
		// 获取 WiFi 密码
		public static String getWifiPassword(Packet packet) {
			return packet.wifiPassword;
		}
		// 计算校验和（除最后一字节外逐字节累加）
		public static byte checksum(byte[] buf) {
			// A null buffer yields 0, and so does a 1-byte buffer.
			if (buf == null) return 0;
			int sum = 0;
			// Sums every byte but the last, which is the checksum slot. Java bytes are signed, but
			// the low 8 bits come out the same: AA 06 01 01 sums to -78, and & 0xFF gives 0xB2.
			for (int i = 0; i < buf.length - 1; i++) {
				sum += buf[i];
			}
			return (byte) (sum & 0xFF);
		}
		/**
		 * 构建查询设备信息数据包
		 * @return 数据包
		 */
		public static byte[] buildQueryPacket() {
			return buildPacket(0x02, new byte[]{0x02});
		}
		/**
		 * 构建心跳数据包
		 * @return 心跳包
		 */
		public static byte[] buildHeartbeatPacket() {
			return buildPacket(0xFE, "HELLO".getBytes());
		}
		/**
		 * 构建状态请求数据包
		 * @return 状态请求包
		 */
		public static byte[] buildStatusPacket() {
			return buildPacket(0x07, new byte[]{0x01});
		}
		/**
		 * 构建初始化数据包
		 * @return 初始化包
		 */
		public static byte[] buildInitPacket() {
			return buildPacket(0x06, new byte[]{0x01});
		}
		/**
		 * 构建数据包 (格式: Flag(1B), Cmd(1B), Length(1B), Data(NB), Checksum(1B))
		 */
		public static byte[] buildPacket(int cmd, byte[] data) {
			int dataLen = (data != null) ? data.length : 0;
			// There are 4 fixed bytes, so a 1-byte payload gives 5 and the 5-byte HELLO gives 9.
			int totalLen = 4 + dataLen; // Flag(1) + Cmd(1) + Len(1) + Data(N) + Checksum(1)
			byte[] packet = new byte[totalLen];
			packet[0] = (byte) 0xAA;
			packet[1] = (byte) (cmd & 0xFF);
			packet[2] = (byte) dataLen;
			if (dataLen > 0) {
				System.arraycopy(data, 0, packet, 3, dataLen);
			}
			// Filled last, once every other byte is in place. The empty last slot is excluded from
			// the sum.
			packet[totalLen - 1] = checksum(packet);
			return packet;
		}
		/**
		 * 构建灯光等级指令数据包
		 * @param level 灯光等级
		 * @return 灯光设置包
		 */
		public static byte[] buildLightPacket(int level) {
			byte value;
			// Out-of-range levels fall back to 0 instead of failing: 7 sends level 0.
			if(level < 0 || level > 4) {
				value = 0x00;
			} else {
				value = (byte) level;
			}
			return buildPacket(0x05, new byte[]{value});
		}
		/**
		 * 构建WiFi密码设置指令数据包
		 *  - wi-fi密码可为空值(代表wi-fi不设置密码)
		 *  - wi-fi密码不为空时必须为8~30个字符(ASCII)
		 * @param password WiFi密码
		 * @return WiFi密码设置包
		 */
		public static byte[] buildWifiPasswordPacket(String password) {
			// Under 2 chars counts as no password and sends "0". 2 to 7 chars, or over 30, returns
			// null.
			if (TextUtils.isEmpty(password) || password.length() < 2) {
				// 空密码使用默认值
				return buildPacket(0x04, "0".getBytes());
			}

			// 验证密码长度
			if (password.length() < 8 || password.length() > 30) {
				return null;
			}

			return buildPacket(0x04, password.getBytes());
		}
		/**
		 * 构建WiFi帐号设置指令数据包
		 *  - wi-fi帐号不能为空值
		 * @param ssid WiFi名称
		 * @return WiFi名称设置包
		 */
		public static byte[] buildWifiSsidPacket(String ssid) {
			if (TextUtils.isEmpty(ssid)) {
				return null;
			}

			return buildPacket(0x03, ssid.getBytes());
		}
		// 解析数据包主函数
		public int parse(RtspPlayer controller, byte[] packetData, PlayerListener playerListener) {
			// Flag, cmd, len and checksum make the 4-byte minimum.
			if (packetData == null || packetData.length < 4) { // 协议最小长度
				return -1; // 包长度不足
			}
			int flag = packetData[0] & 0xFF;
			int command = packetData[1] & 0xFF;
			int dataLen = packetData[2] & 0xFF;
			int receivedChecksum = packetData[packetData.length - 1] & 0xFF;
			// 首字节校验：0xAA
			if(flag == 0xAA){
			}else{
				return -2; // 包头不正确 只处理命令包数据
			}
			// Extra bytes after the data are not rejected. The checksum is always the final byte
			// of the whole buffer: AA 01 01 02 needs 0xAE.
			if (dataLen > packetData.length - 4) {
				return -3; // 数据长度错误
			}
			int calculatedChecksum = checksum(packetData) & 0xFF;
			if (receivedChecksum != calculatedChecksum) {
				return -4; // 校验和失败
			}
			// 解析数据内容
			long currentTime = System.currentTimeMillis();
			// Incoming codes differ from outgoing ones. Here 0x07 carries the password and 0x06
			// the name, while outbound 0x06 and 0x07 are init and status requests.
			switch (command){
				case 0xFE:{
					try {
						// Uses the platform default charset. Only an exact YES updates
						// lastHeartbeatRx.
						String response = new String(packetData, 3, dataLen);
						if ("YES".equals(response)) {
							lastHeartbeatRx = currentTime;
							if(handler != null){
								handler.onPacket(this);
							}
						}
					}catch(Exception e){
						DeviceViewUtils.bytesToDisplayString("lxCtrlPro" + " " + "心跳包解析异常", true, packetData, packetData.length);
					}
				} break;
				case 0x07:
					try {
						String wifiPwd = new String(packetData, 3, dataLen);
						// 验证密码有效性（>= 2个字符）
						this.wifiPassword = TextUtils.isEmpty(wifiPwd) || wifiPwd.length() < 2 ? null : wifiPwd;

						if (controller != null && playerListener != null) {
							// Event 11 signals a password and 10 a name.
							playerListener.onEvent(controller, 11);
						}
						// 只记录密码长度，不输出密码内容
						Log2.logFormatted("lxCtrlPro", "onParse: wifiPwd[%d]", wifiPassword != null? wifiPassword.length() : -1);
					} catch (Exception e) {
						DeviceViewUtils.bytesToDisplayString("lxCtrlPro" + " " + "wifi密码包解析异常", true, packetData, packetData.length);
					}
					break;
				case 0x06:
					try {
						this.ssid = new String(packetData, 3, dataLen);
						if (controller != null && playerListener != null) {
							playerListener.onEvent(controller, 10);
						}
						Log2.logFormatted("lxCtrlPro", "onParse: wifiSsid[%d]: %s", this.ssid != null? this.ssid.length() : -1, this.ssid);
					} catch (Exception e) {
						DeviceViewUtils.bytesToDisplayString("lxCtrlPro" + " " + "wifi名称包解析异常", true, packetData, packetData.length);
					}
					break;
				case 0x01:
					// The raw byte goes to onEvent, so key values share a code space with 10
					// and 11.
					int key = packetData[3] & 0xFF;
					if (controller != null && playerListener != null) {
						playerListener.onEvent(controller, key);
					}
					break;
				case 0xFD:
					// Needs both payload bytes. Shorter frames are skipped without error.
					if (packetData.length >= 5) {
						int battery = packetData[3] & 0xFF;
						int charging = packetData[4] & 0xFF;
						if (controller != null && playerListener != null) {
							playerListener.onDeviceStatus(controller, battery, charging);
						}
					}
					break;
			}
			return 0; // 成功解析
		}
	}
	// 心跳线程
	public class HeartbeatThread extends Thread {
		/**
		 * Cleared by stopHeartbeat. The loop also ends on interrupt.
		 */
		public boolean running = true;
		public long lastHeartbeatTime = 0;
		public long lastCheckTime = 0;

		public HeartbeatThread() {
		}

		/**
		 * Installs an empty handler on the shared parser. Each new thread replaces it.
		 */
		@Override
		public void run() {
			// 注册心跳应答处理器
			packetParser.handler = new RtspPlayer.Packet.PacketHandler() {
				@Override
				public void onPacket(RtspPlayer.Packet packet) {
				}
			};
			while (running) {
				try {
					// Wakes about every 3 ms to check the 2 s interval. lastHeartbeatTime starts
					// at 0, so the first heartbeat goes out as soon as isConnected is true.
					Thread.sleep(3);

				} catch (Exception e) { break; }
				long now = System.currentTimeMillis();
				// 每 2 秒发送一次心跳
				if (isConnected() && now - lastHeartbeatTime > 2000) {
					lastHeartbeatTime = now;
					byte[] hb = Packet.buildHeartbeatPacket();
					if (hb != null && hb.length > 0) {
						sendPacket(hb);
					}
				}
			}
		}
	}

	public interface PlayerListener {

		void onEvent(BaseController player, int status);


		void onDeviceStatus(BaseController controller, int battery, int charging);

		// 添加接收到RTSP帧数据的回调
		void onFrame(BaseController controller, int type, byte[] frameData, int width, int height);

		// 连接状态改变时调用
		void onConnectionChanged(BaseController controller, ConnectionEvent status);

		// 接收到原始数据时调用
		void onRawData(BaseController controller, byte[] data);


	}
}
