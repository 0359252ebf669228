/*
 * Routes one controller API to one of two underlying controllers, chosen by the current device
 * type. The players map binds each type to a controller singleton. init and connect fan out to
 * every controller, and init also registers this object as listener. Most queries and commands go
 * only to the controller for deviceType and return a fallback such as -1 or false when none is
 * mapped. Connection callbacks set deviceType on the Ed event, so the controller that reports it
 * becomes the target of later commands. Callbacks are forwarded to stateListener, frameListener
 * and callback, while a background thread polls the network name.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lgProLib.lgPro;

import java.util.HashMap;
import java.util.Map;

public class PlayerManager extends BaseController implements CameraController.ControllerListener, RtspPlayer.PlayerListener {
	/**
	 * Created when the class loads, so the constructor's startMonitor runs before init has
	 * supplied a context.
	 */
	public static final PlayerManager INSTANCE = new PlayerManager();

	/**
	 * Starts as Null, which maps to no controller, so routed calls return their fallbacks until a
	 * connection callback or setDeviceType picks a type.
	 */
	public DeviceType deviceType = DeviceType.Null;

	/**
	 * Filled once by an instance initializer. Every access below locks on this map, and the lock
	 * covers only the lookup and the delegated call.
	 */
	public final Map<DeviceType, BaseController> players = new HashMap<DeviceType, BaseController>() {
		{
			put(DeviceType.Lgc, CameraController.getInstance());
			put(DeviceType.JR, RtspPlayer.getInstance());
		}
	};

	public Context context = null;
	public boolean ready = false;


	public interface StateListener {
		void onStateChanged(BaseController baseController, ConnectionEvent connEvent);
		void onDeviceTypeChanged(DeviceType deviceType);
	}
	public StateListener stateListener = null;


	public interface FrameCallback {
		void onFrame(BaseController baseController, lgPro.lgFrameInFo frameinfo);
	}
	public FrameCallback frameListener = null;


	public interface PlayerCallback {
		void onInfo(BaseController baseController, int cmd);
		void onStatus(BaseController baseController, int battery, int charging);
		void onData(BaseController baseController, byte[] data);
		void onSrlData(BaseController baseController, byte[] data);
		void onDevInfo(BaseController baseController, SdStatus sdStatus);
		void onCfgChanged(BaseController baseController, int statusCode, int cfgKId, String extraInfo);
	}
	public PlayerCallback callback = null;




	public WifiMonitorThread monitor = null;
	/**
	 * Last isOptionalFeature value seen by setDeviceType. onDeviceTypeChanged fires when this
	 * value changes, even if the type itself did not.
	 */
	public boolean flowDevice = false;

	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread the
	 * controller calls from.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	// Polls the current network name every 500 ms while not paused.
	public class WifiMonitorThread extends Thread {
		/**
		 * Volatile so that writes from stopMonitor and the activity callbacks on other threads are
		 * seen by the loop without locking.
		 */
		public volatile boolean running = true;
		public volatile boolean paused = false;
		public long lastCheckTime = 0;
		public String ssid = null;

		@Override
		public void run() {
			while (running) {
				try {
					// The 10 ms sleep sets how quickly a stop is noticed; an interrupt from
					// stopMonitor throws here and ends the thread at once.
					Thread.sleep(10);
				} catch (Exception ignored) {
					return;
				}
				long curTime = System.currentTimeMillis();
				// Polls at most once per 500 ms. After a check at 1000 ms, a pass at 1490 gives
				// 490, which is not above 500, and is skipped; a pass at 1510 gives 510 and checks
				// again. Because lastCheckTime starts at 0, the first pass checks right away.
				if (!paused && (curTime - lastCheckTime) > 500) {
					lastCheckTime = curTime;
					String wifiSsid = DeviceViewUtils.getCurrentNetworkName(context);
					// Only a non-null name that differs from the stored one replaces it, so a lost
					// network keeps the last known name.
					if (wifiSsid != null && !wifiSsid.equals(ssid)) {
						ssid = wifiSsid;
					}
				}
			}
		}
	}



	public final void startMonitor() {
		// Stopping first always leaves monitor null, so each call replaces any running thread with
		// a fresh one instead of adding a second.
		stopMonitor();
		if (monitor == null) {
			monitor = new WifiMonitorThread();
			monitor.start();
		}
	}

	public final void stopMonitor() {
		if (monitor != null) {
			// Clearing the flag covers the loop check and the interrupt covers the sleep. The old
			// thread is not joined, so it may finish its current pass after monitor is null.
			monitor.running = false;
			monitor.interrupt();
			monitor = null;
		}
	}


	public PlayerManager() {
		startMonitor();
	}


	public static PlayerManager getInstance() {
		return INSTANCE;
	}



	@Override
	public boolean isOptionalFeature() {
		synchronized(players) {
			// Pattern shared by the routed methods below: look up the controller for deviceType
			// under the map lock and delegate to it, falling back when nothing is mapped, as with
			// Null.
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.isOptionalFeature();
			}
		}
		return false;
	}


	@Override
	public void onActivityCreate(final Context ctx, final Bundle savedInstanceState) {
		synchronized(players) {
			// Iterates keySet and fetches each value again; HashMap order is unspecified, so the
			// two controllers are notified in no fixed order.
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null)
					baseController.onActivityCreate(ctx, savedInstanceState);
			}
		}
	}


	@Override
	public void onActivityStart(final Context ctx) {
		synchronized(players) {
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null)
					baseController.onActivityStart(ctx);
			}
		}

		// Network polling stays paused from activity start until onActivityStop clears the flag.
		if (monitor != null) {
			monitor.paused = true;
		}
	}

	@Override
	public void onActivityStop(final Context ctx){
		synchronized(players) {
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null)
					baseController.onActivityStop(ctx);
			}
		}

		if (monitor != null) {
			monitor.paused = false;
		}
	}


	@Override
	public void attachView(final ViewGroup parent) {
		synchronized(players) {
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null)
					baseController.attachView(parent);
			}
		}
	}

	/**
	 * 获取当前播放器的配置参数
	 * @return ConfigState
	 */
	public ConfigState getCurrentPlayerSettings() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.configState;
			}
		}
		// Falls back to this manager's own configState rather than null when no controller matches
		// deviceType.
		return configState;
	}

	public WifiInfo getCurrentPlayerInfo(){
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.wifiInfo;
			}
		}
		// Same fallback as above, for this manager's own wifiInfo.
		return wifiInfo;
	}
	public DeviceType getDeviceType() {
		return deviceType;
	}

	public boolean isFlowDevice() {
		// Depends only on the type being JR, unlike flowDevice, which follows isOptionalFeature.
		return (deviceType == DeviceType.JR);
	}

	public void setDeviceType(DeviceType devType) {
		// Null is ignored, so this method can move the type between Lgc and JR but never back to
		// Null.
		if (devType == DeviceType.Null)
			return;

		PlayerManager shared = PlayerManager.getInstance();

		// changed is computed before the write to the shared instance, so repeating the current
		// type does not count as a change.
		boolean changed = shared.deviceType != devType;
		shared.deviceType = devType;
		// Fires when the type changes or when the routed controller's isOptionalFeature differs
		// from the cached flowDevice. For example, passing JR twice still fires the second time if
		// the JR controller's flag flipped between the calls.
		if (changed || flowDevice != shared.isOptionalFeature()) {
			flowDevice = shared.isOptionalFeature();
			String ss = "检测SDK +: SSID:" + DeviceViewUtils.getCurrentNetworkName(context) + "   mSdkType:" + shared.deviceType + "  bFlowDev:" + flowDevice;
			if (stateListener != null) {
				stateListener.onDeviceTypeChanged(deviceType);
			}
		}
	}

	@Override
	public void onEvent(final BaseController baseController, final int val) {
		// onEvent, onDeviceStatus and onRawData are posted to the main thread. The frame, config, serial and
		// device-info callbacks run on the caller's thread. Callback is checked when the post
		// runs, so clearing it first drops the event.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onInfo(baseController, val);
				}
			}
		});
	}

	@Override
	public void onDeviceStatus(final BaseController baseController, final int battery, final int charging) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStatus(baseController, battery, charging);
				}
			}
		});
	}


	@Override
	public void onFrame(BaseController baseController, int format, byte[] frame, int width, int height) {
		// Runs on the controller's thread and builds frame info only when a frameListener is set;
		// the frame array is passed by reference, not copied.
		if (frameListener != null) {
			lgPro.lgFrameInFo frameInfo = new lgPro.lgFrameInFo();
			frameInfo.FrameType = format;
			frameInfo.W = width;
			frameInfo.H = height;
			frameInfo.FrameBuf = frame;
			frameListener.onFrame(baseController, frameInfo);
		}
	}

	@Override
	public void onCfgChanged(BaseController baseController, int statusCode, int cfgKId, String extraInfo) {
		if (callback != null) {
			callback.onCfgChanged(baseController, statusCode, cfgKId, extraInfo);
		}
	}

	@Override
	public void onConnectionChanged(BaseController baseController, ConnectionEvent connEvent) {
		// Only the Ed event selects JR. setDeviceType runs before stateListener sees the event, so
		// the listener can already route calls to the new controller.
		if (connEvent == ConnectionEvent.Ed) {
			setDeviceType(DeviceType.JR);
		}
		if (stateListener != null) {
			stateListener.onStateChanged(baseController, connEvent);
		}
	}

	@Override
	public void onStreamFrame(BaseController baseController, int format, byte[] frame, int width, int height) {
		if (frameListener != null) {
			lgPro.lgFrameInFo frameInfo = new lgPro.lgFrameInFo();
			frameInfo.FrameType = format;
			frameInfo.W = width;
			frameInfo.H = height;
			frameInfo.FrameBuf = frame;
			frameListener.onFrame(baseController, frameInfo);
		}
	}

	@Override
	public void onRawData(final BaseController baseController, final byte[] data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onData(baseController, data);
				}
			}
		});
	}

	@Override
	public void onSrlData(BaseController baseController, byte[] data) {
		// Null or empty serial payloads are dropped before reaching callback.
		if (data != null && data.length != 0 && callback != null) {
			callback.onSrlData(baseController, data);
		}
	}

	@Override
	public void onDevInfo(BaseController baseController, SdStatus sdStatus) {
		if (callback != null) {
			callback.onDevInfo(baseController, sdStatus);
		}
	}

	@Override
	public void onCntState(BaseController baseController, ConnectionEvent connEvent) {
		// Same as onConnectionChanged, but the Ed event selects Lgc.
		if (connEvent == ConnectionEvent.Ed) {
			setDeviceType(DeviceType.Lgc);
		}
		if (stateListener != null) {
			stateListener.onStateChanged(baseController, connEvent);
		}
	}



	@Override
	public int fetchWifiCfg() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.fetchWifiCfg();
			}
		}
		// -1 signals that no controller is mapped for the current type.
		return -1;
	}




	@Override
	public int init(Context ctx) {
		// Stores the application context, which the monitor thread reads for network polls; a null
		// ctx leaves context null, while the ctx passed in still goes to each controller.
		this.context = (ctx == null) ? null : ctx.getApplicationContext();

		synchronized(players) {
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null) {
					baseController.init(ctx);
					// Registration depends on the concrete class, since each controller takes its
					// own listener interface; a mapped controller of any other class is
					// initialised but gets no listener.
					if (baseController instanceof CameraController) {
						((CameraController)baseController).setListener(this);
					} else if (baseController instanceof RtspPlayer) {
						((RtspPlayer)baseController).setListener(this);
					}
				}
			}
		}

		// Always reports 0, whatever each controller's init returned.
		return 0;
	}

	@Override
	public int connect() {
		synchronized(players) {
			for (DeviceType type : players.keySet()) {
				BaseController baseController = players.get(type);
				if (baseController != null) {
					baseController.connect();
				}
			}
		}

		return 0;
	}


	@Override
	public int reboot() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.reboot();
			}
		}
		// Unlike the other commands, returns 0 rather than -1 when no controller is mapped.
		return 0;
	}


	@Override
	public int setRecording(boolean recording) {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.setRecording(recording);
			}
		}
		return -1;
	}


	@Override
	public int setExposureIso(int iso) {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.setExposureIso(iso);
			}
		}
		return -1;
	}


	@Override
	public int setApInfo(String ssid, String pwd) {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.setApInfo(ssid, pwd);
			}
		}
		return -1;
	}

	@Override
	public int setApPwd(String ssid) {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.setApPwd(ssid);
			}
		}
		return -1;
	}


	@Override
	public int play() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.play();
			}
		}
		return -1;
	}


	@Override
	public int stop() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.stop();
			}
		}
		return -1;
	}

	@Override
	public boolean isConnected() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.isConnected();
			}
		}
		return false;
	}


	@Override
	public boolean isBusy() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.isBusy();
			}
		}
		return false;
	}


	@Override
	public boolean isPlaying() {
		synchronized(players) {
			BaseController baseController = players.get(deviceType);
			if (baseController != null) {
				return baseController.isPlaying();
			}
		}
		return false;
	}

	@Override
	public DeviceType getType() {
		// Same value as getDeviceType.
		return deviceType;
	}
}
