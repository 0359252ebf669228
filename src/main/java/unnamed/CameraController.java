/*
 * Singleton that drives an lgPro camera device and turns its SDK callbacks into state and
 * ControllerListener calls. When the connection state reaches 5, pending flags are raised and the
 * WiFi and stream configs are requested. A PollThread, started by connect(), re-sends requests
 * every 300 ms for each flag still set, and onCfgCbk clears each flag when its reply arrives.
 * Stream frames go from onStreamCbk into a bounded, rate-limited FrameQueue; the poll thread
 * drains it and posts each frame to the listener through the Handler. init registers this object
 * as the device's callback and stores the application context used for storage checks.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lgProLib.lgPro;
import com.lgProLib.lgPro.lgExtendCfg;
import com.lgProLib.lgPro.lgSdCarCfg;
import com.lgProLib.lgPro.lgStrSet;
import com.lgProLib.lgPro.lgWiFi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class controls the status of the camera, received events from the camera and make calls by the camera
 *
 * 本类控制相机的状态，接收相机的事件和调用相机工作
 *
 */
public class CameraController extends BaseController implements lgPro.Callback {
    /**
     * A single loop, woken every 5 ms, does the config polling, the storage check and the frame
     * hand-off for the controller.
     */
    public class PollThread extends Thread {
        public boolean running = true;
        public boolean active = true;
        public int sdCardState = -1;
        public long lastEventTime = 0;
        public long lastStatusPollTime = 0;
        public long lastCfgPollTime = 0;
        public long lastSdPollTime = 0;
        public boolean storageLow = false;

        @Override
        public void run() {
            while (running) {
                try {
                    // An interrupt during the sleep ends the loop, the same way clearing running
                    // does, and the queue is then cleared.
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }

                long currentTime = System.currentTimeMillis();

                if (isConnected()) {
                    // Requests are re-sent at most every 300 ms, and only for flags still set, so
                    // each request repeats until its reply arrives.
                    if (currentTime - lastCfgPollTime > 300) {
                        lastCfgPollTime = currentTime;

                        if (isStrPending(CameraController.this))
                            getDevice(CameraController.this).GetCfg(lgStrSet.getKId());

                        if (isSdCarPending(CameraController.this))
                            getDevice(CameraController.this).GetCfg(lgSdCarCfg.getKId());

                        if (isRealtimePending(CameraController.this)) {
                            int kId = lgExtendCfg.getKId();
                            // Sends the device's current time as a realtime setting. It is re-sent
                            // every 300 ms until a set reply that contains keyRealtimeSet clears
                            // realtimeSetPending.
                            String data = lgExtendCfg.getSetCmdData(lgExtendCfg.keyRealtimeSet, DeviceViewUtils.formatTime("yyyyMMdd-HHmmssSS", lgPro.SystemTimeMs()));
                            getDevice(CameraController.this).SetCfg(kId, data);
                        }

                        if (isExtendSupPending(CameraController.this))
                            getDevice(CameraController.this).GetExtendCfg(lgExtendCfg.eSupState);
                    }
                } else
                    lastCfgPollTime = currentTime;

                // Free storage is checked at most once a second, and only after init has set
                // appContext; storageLow is true only when the check returns 1.
                if (currentTime - lastSdPollTime > 1000L && getAppContext(CameraController.this) != null) {
                    lastSdPollTime = currentTime;
                    storageLow = DeviceViewUtils.checkStorageSpace(getAppContext(CameraController.this), 0) == 1;
                }

                if (currentTime - lastStatusPollTime > 100) {
                    if (isConnected())
                        if (!storageLow) {
                            lastStatusPollTime = currentTime;
                        }
                }

                // Only one frame is taken per pass, so the queue drains at most one frame about
                // every 5 ms.
                PendingFrame pending = frameQueue.poll();

                if (pending != null) {
                    // The listener call runs on the Handler's thread, not on this thread; pending
                    // is final, so the runnable can capture it.
                    getHandler(CameraController.this).post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the runnable runs, so a listener set or
                            // cleared meanwhile is the one used.
                            if (listener != null)
                                listener.onStreamFrame(CameraController.this, pending.frameType, pending.frame, pending.width, pending.height);
                        }
                    });
                }
            }

            // Frames still queued when the loop ends are discarded, not delivered.
            frameQueue.clear();
        }
    }

    @Override
    public void onCntStateCbk(lgPro fromWith, int cntState) {
        // State 5 is the connected state, the same value isConnected() tests. The stream and WiFi
        // configs are requested at once instead of waiting for the next poll.
        if (cntState == 5) {
            extCfgPending = true;
            wifiCfgPending = true;

            device.GetCfg(lgStrSet.getKId());
            device.GetCfg(lgWiFi.getKId());
        }

        // Any state other than 5 marks the recording count as unknown (-1).
        if (cntState != 5)
            sdStatus.recTimes = -1;

        ConnectionEvent event = null;

        // Only states 0 and 5 produce an event; any other state changes recTimes but reaches no
        // listener.
        switch (cntState) {
            case 0:
                event = ConnectionEvent.Dis;
                onIdle();
                break;
            case 5:
                event = ConnectionEvent.Ed;

                // These flags make the poll thread re-request the stream, SD-card, realtime and
                // extended-support configs until each reply clears its flag. sdRltSyncPending
                // makes the next support reply push the resolution back to the device.
                sdRltSyncPending = true;
                streamCfgPending = true;
                sdCarCfgPending = true;
                realtimeSetPending = true;
                extendSupPending = true;
                break;
        }

        if (event != null && listener != null) {
            listener.onCntState(this, event);
        }
    }

    @Override
    public void onFileListCbk(lgPro fromWith, int cfgKId, int ecode, lgPro.lgFileItem[] fileItems) {
    }

    @Override
    public void onStreamCbk(lgPro fromWith, lgPro.lgFrameInFo hInfo) {
        if (hInfo != null) {
            sdStatus.recTimes = hInfo.RecTimes;
            // Status is recorded before the settle check, so frames that are dropped still update
            // recTimes and the timestamps.
            long pts = sdStatus.lastPts = hInfo.Pts;

            // firstPts latches the first timestamp seen while recording and goes back to 0 once
            // recTimes is 0 or less. For example, pts 1000 then 1040 while recording leave
            // firstPts at 1000.
            if (sdStatus.recTimes > 0) {
                if (sdStatus.firstPts == 0)
                    sdStatus.firstPts = pts;
            } else
                sdStatus.firstPts = 0;
        }

        // After setCfg sends a SpecialeffectsSet, frames are dropped for 500 ms. Example: a set at
        // 10000 ms drops a frame at 10300 and queues one at 10600, which also ends the window.
        if (cfgSettleTime != 0) {
            long now = System.currentTimeMillis();
            if (now - cfgSettleTime < 500) return;
            cfgSettleTime = 0;
        }

        if (hInfo == null) return;
        frameQueue.push(hInfo.Pts, hInfo.FrameBuf, hInfo.FrameType, hInfo.W, hInfo.H);
    }

    @Override
    public void onHwInFoCbk(lgPro fromWith, lgPro.lgHwInFo hwInfo) {
        // SD presence is false when hwInfo is null.
        sdStatus.sdCardPresent = (hwInfo != null && hwInfo.bSdCar);
    }

    @Override
    public void onCaptureCbk(lgPro fromWith, int ecode, String sPath) {
    }

    @Override
    public void onDevInFoCbk(lgPro fromWith, lgPro.lgDevInFo dMli) {
        if (dMli == null) return;

        // Used and capacity are reported as 0 while the device is offline.
        sdStatus.sdUsed = dMli.IsOnline ? dMli.SdUse : 0;
        sdStatus.sdCapacity = dMli.IsOnline ? dMli.SdCap : 0;
        sdStatus.online = dMli.IsOnline;
        sdStatus.full = dMli.IsFull;
        sdStatus.cover = dMli.IsCover;

        if (this.listener != null)
            this.listener.onDevInfo(this, sdStatus);
    }

    @Override
    public void onDlStateCbk(lgPro fromWith, int filePath, lgPro.lgDlState dlState) {
    }

    @Override
    public void onSrlDataCbk(lgPro fromWith, byte[] data) {
        if (this.listener != null)
            this.listener.onSrlData(this, data);
    }

    @Override
    public void onCfgCbk(lgPro fromWith, int statusCode, int cfgKId, String extraInfo) {
        // A failed status skips all parsing, but the listener is still told below.
        if (statusCode == 0) {
            if (lgExtendCfg.getKId() == cfgKId) {
                JSONObject jsonObject;
                Locale locale = Locale.ENGLISH;

                try {
                    // Malformed JSON throws here; the catch swallows it, leaves configState as it
                    // was and falls through to the listener call.
                    jsonObject = new JSONObject(extraInfo);

                    // Missing cmd or result keys become -1 and a missing data object becomes null.
                    // A result other than 0 returns from the whole method, so the listener is not
                    // called for that reply.
                    int cmd = jsonObject.has(lgExtendCfg.keyCmd) ? jsonObject.getInt(lgExtendCfg.keyCmd) : -1;
                    int result = jsonObject.has(lgExtendCfg.keyResult) ? jsonObject.getInt(lgExtendCfg.keyResult) : -1;
                    JSONObject data = jsonObject.has(lgExtendCfg.keyData) ? jsonObject.getJSONObject(lgExtendCfg.keyData) : null;

                    if (result != 0) {
                        return;
                    }

                    // The support-state reply ends its polling and reloads extendConfig. The first
                    // such reply after a connect also writes the device's current SD resolution
                    // back, once.
                    if (cmd == lgExtendCfg.eSupState) {
                        extendSupPending = false;
                        extendConfig.parse(data);

                        String format = String.format(locale, "扩展 配置回调: cmd:0x%08x  %s", cmd, extendConfig.toString());
                        String extendStr = "onCfgCbk0: " + extendConfig.hasContrler();

                        if (sdRltSyncPending) {
                            sdRltSyncPending = false;
                            String setSdRltCmd = lgExtendCfg.Mjx.getSetSdRltCmd(extendConfig.curSdRlt);
                            int kId = lgExtendCfg.getKId();
                            int setCfgRet = device.SetCfg(kId, setSdRltCmd);
                            format = String.format(locale, "同步设置Sd卡分辨率: ret = %d   %s", setCfgRet, extendConfig.curSdRlt);

                        }
                    } else if (cmd == lgExtendCfg.eSetState) {
                        extendConfig.updata(extraInfo);

                        String format = String.format(locale, "扩展 设置回复: cmd:0x%08x  %s", cmd, extendConfig.toString());
                        String extendStr = "onCfgCbk1: " + extendConfig.hasContrler();

                        // realtimeSetPending is cleared only by a set reply that carries
                        // keyRealtimeSet, so other set replies leave the time sync polling.
                        if (jsonObject.has(lgExtendCfg.keyRealtimeSet)) {
                            realtimeSetPending = false;
                        }
                    }

                    // configState is refreshed from extendConfig after every successful extended
                    // reply, whatever the cmd.
                    configState.sdRlt4K = extendConfig.isSdRlt4K();
                    configState.sdRlt2p5K = extendConfig.isSdRlt2p5K();
                    configState.sdRlt1080P60F = extendConfig.isSdRlt1080P60F();
                    configState.sdRlt1080P = extendConfig.isSdRlt1080P();
                    configState.sdRlt720P = extendConfig.isSdRlt720P();

                    configState.efeBlackWhite = extendConfig.isEfeBlackWhite();
                    configState.efeOvercast = extendConfig.isEfeOvercast();
                    configState.efeSunny = extendConfig.isEfeSunny();
                    configState.efeHighcontrast = extendConfig.isEfeHighcontrast();
                    configState.efeNostalgia = extendConfig.isEfeNostalgia();
                    configState.efeNormal = extendConfig.isEfeNomal();

                    configState.hasController = extendConfig.hasContrler();
                    configState.hasPtz = extendConfig.hasPtz();
                } catch (Exception e) {
                }
            } else if (lgStrSet.getKId() == cfgKId) {
                // The stream values are read from device.mStreamCfig, not from extraInfo; a reply
                // here also ends the stream-config polling.
                streamCfgPending = false;

                configState.streamCfgSet = true;
                configState.brightness = device.mStreamCfig.StBrightness;
                configState.contrast = device.mStreamCfig.StContrasts;
                configState.saturation = device.mStreamCfig.StSaturation;
                configState.sharpness = device.mStreamCfig.StSharpness;
                configState.mirrorImg = device.mStreamCfig.StMirrorImg;
                configState.curRltIdx = device.mStreamCfig.StCurRltIdx;
                configState.expIso = device.mStreamCfig.StExpISO;
                configState.awb = device.mStreamCfig.StAwb;
                // EIS counts as on only when the device reports exactly 1.
                configState.eis = device.mStreamCfig.StEis == 1;

                // The device's minor frame rate becomes the queue's per-second limit; 0 or less
                // removes the limit.
                frameQueue.setMinorFps(device.mStreamCfig.StMinorFps);
            } else if (lgSdCarCfg.getKId() == cfgKId) {
                // The SD-card reply only stops the polling; its content is not read here.
                sdCarCfgPending = false;

            } else if (lgWiFi.getKId() == cfgKId) {
                // The WiFi reply is parsed into the device's WiFi config, and the SSIDs and
                // password are then copied to wifiInfo.
                device.mWiFiCfig.parse(extraInfo);

                wifiInfo.ssid = device.mWiFiCfig.apSsid;
                wifiInfo.password = device.mWiFiCfig.apPwd;
                wifiInfo.ssidF = device.mWiFiCfig.apSsidF;
            }
        }

        // Called for every reply, whether it succeeded or failed, except an extended reply whose
        // result is not 0.
        if (listener != null) {
            listener.onCfgChanged(this, statusCode, cfgKId, extraInfo);
        }
    }

    /**
     * Listener for controller events. onStreamFrame arrives through the Handler; the other methods
     * are called directly from the SDK callback methods.
     */
    public interface ControllerListener {
        void onCntState(BaseController controller, ConnectionEvent event);

        void onDevInfo(BaseController controller, SdStatus sdStatus);

        void onSrlData(BaseController controller, byte[] data);

        void onStreamFrame(BaseController controller, int frameType, byte[] frame, int width, int height);

        void onCfgChanged(BaseController controller, int statusCode, int cfgKId, String extraInfo);
    }

    /**
     * One stream frame waiting for the poll thread to hand it on.
     */
    public static class PendingFrame {
        public final long pts;
        public final byte[] frame;
        public final int frameType;
        public final int width;
        public final int height;

        public PendingFrame(long pts, byte[] frame, int frameType, int width, int height) {
            this.pts = pts;
            this.frame = frame;
            this.frameType = frameType;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Frames from the SDK callback wait here for the poll thread. The queue holds at most CAPACITY
     * frames and drops the oldest when full. setMinorFps limits how many frames a second get in:
     * a frame pushed when fps frames were already taken in the last second is dropped; 0 or less
     * means no limit. Push and poll run on different threads, so every method locks the queue.
     */
    public static class FrameQueue {
        public static final int CAPACITY = 8;
        public final java.util.ArrayDeque<PendingFrame> frames = new java.util.ArrayDeque<>();
        public final java.util.ArrayDeque<Long> acceptTimes = new java.util.ArrayDeque<>();
        public int minorFps = 0;

        public synchronized void push(long pts, byte[] frame, int frameType, int w, int h) {
            if (minorFps > 0) {
                long now = System.currentTimeMillis();
                // Example with minorFps 2: frames accepted at 0 and 400 ms cause one at 900 ms to
                // be dropped. At 1000 ms the entry from 0 has aged out, so that frame is accepted.
                // Dropped frames add no time.
                while (!acceptTimes.isEmpty() && now - acceptTimes.peekFirst() >= 1000)
                    acceptTimes.pollFirst();
                if (acceptTimes.size() >= minorFps)
                    return;
                acceptTimes.addLast(now);
            }

            // Once 8 frames wait, the 9th push drops the oldest one, so a slow consumer sees the
            // newest frames.
            while (frames.size() >= CAPACITY)
                frames.pollFirst();
            frames.addLast(new PendingFrame(pts, frame, frameType, w, h));
        }

        public synchronized PendingFrame poll() {
            return frames.pollFirst();
        }

        public synchronized void clear() {
            frames.clear();
            acceptTimes.clear();
        }

        public synchronized void setMinorFps(int fps) {
            // A change in rate starts a fresh one-second window, so times counted under the old
            // limit do not block the new one.
            if (fps != minorFps)
                acceptTimes.clear();
            minorFps = fps;
        }
    }

    /**
     * Created when the class loads. The handler field is created then as well, so it binds to the
     * Looper of that thread, and new Handler() throws if that thread has none.
     */
    public static final CameraController instance = new CameraController();
    public String sdCarPath = null;
    public boolean streamCfgPending = false;
    public boolean sdCarCfgPending = false;
    public boolean realtimeSetPending = false;
    public boolean extendSupPending = false;
    /**
     * These two start true, so the first connection syncs the SD resolution and asks for WiFi even
     * before any state-5 callback raises them again.
     */
    public boolean sdRltSyncPending = true;
    public boolean wifiCfgPending = true;
    public Handler handler = new Handler();
    public lgPro device = new lgPro("lgPro");
    public CameraController.PollThread pollThread = null;
    public CameraController.ControllerListener listener = null;
    public Context appContext = null;
    /**
     * A value of 0 means no settle window is open; otherwise it holds the time the effects setting
     * was sent.
     */
    public long cfgSettleTime = 0;
    public boolean extCfgPending = true;
    public final lgExtendCfg.Mjx extendConfig = new lgExtendCfg.Mjx();
    public final CameraController.FrameQueue frameQueue = new CameraController.FrameQueue();
    public final Map<String, Integer> keyIndexMap = new HashMap<>();

    /**
     * Get the camera object
     *
     * 获取相机对象
     *
     * @return the camera object of a type of BaseController 相机对象，基类为BaseController
     */
    public static CameraController getInstance() {
        return instance;
    }

    /**
     * Starts the poll thread on the first call only; later calls reuse it.
     */
    public final void ensurePollThread() {
        if (pollThread == null) {
            pollThread = new CameraController.PollThread();
            pollThread.start();
        }
    }

    /**
     * Only a successful send (ret > 0) whose text contains SpecialeffectsSet opens the 500 ms
     * frame-drop window; any other result closes it.
     */
    public int setCfg(int kId, String extraInfo) {
        int ret = device.SetCfg(kId, extraInfo);

        if (ret > 0) {
            if (extraInfo != null && extraInfo.contains("SpecialeffectsSet")) {
                cfgSettleTime = System.currentTimeMillis();
            } else
                cfgSettleTime = 0;
        } else
            cfgSettleTime = 0;

        return ret;
    }

    public void setListener(CameraController.ControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public int connect() {
        ensurePollThread();
        // The poll thread is running before the connect, so it is ready to drain frames and poll
        // configs once the state reaches 5.
        return device.Connect(0);
    }

    @Override
    public int play() {
        return device.StPlay(device.getStDefIndex());
    }

    @Override
    public int stop() {
        return device.StStop();
    }

    @Override
    public int setRecording(boolean on) {
        return device.SdRecode(on);
    }

    @Override
    public int reboot() {
        return device.DevReboot();
    }

    @Override
    public int setApInfo(String ssid, String pwd) {
        // A null or empty password is sent as an empty string.
        String cmd = lgWiFi.getSetApInFoCmd(ssid, TextUtils.isEmpty(pwd) ? "" : pwd);
        int kId = lgPro.lgWiFi.getKId();
        return device.SetCfg(kId, cmd);
    }

    @Override
    public int setApPwd(String pwd) {
        String cmd = lgWiFi.getSetApPwdCmd(TextUtils.isEmpty(pwd) ? "" : pwd);
        int kId = lgPro.lgWiFi.getKId();
        return device.SetCfg(kId, cmd);
    }

    @Override
    public int fetchWifiCfg() {
        return device.GetCfg(lgWiFi.getKId());
    }

    /**
     * Goes through setCfg, so sending this setting also closes any open effects settle window; a
     * JSON failure returns -1.
     */
    @Override
    public int setExposureIso(int iso) {
        try {
            JSONObject json = new JSONObject();
            json.put(lgStrSet.keyStExpISO(), iso);
            int kId = lgStrSet.getKId();
            return setCfg(kId, json.toString());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Static accessors the inner PollThread uses to read controller state through
     * CameraController.this.
     */
    public static boolean isStrPending(CameraController c) {
        return c.streamCfgPending;
    }

    public static boolean isSdCarPending(CameraController c) {
        return c.sdCarCfgPending;
    }

    public static boolean isRealtimePending(CameraController c) {
        return c.realtimeSetPending;
    }

    public static boolean isExtendSupPending(CameraController c) {
        return c.extendSupPending;
    }

    public static lgPro getDevice(CameraController c) {
        return c.device;
    }

    public static Handler getHandler(CameraController c) {
        return c.handler;
    }

    public static Context getAppContext(CameraController c) {
        return c.appContext;
    }

    @Override
    public boolean isConnected() {
        return device.CntState() == 5;
    }

    @Override
    public boolean isPlaying() {
        // Playing means the device play state is exactly 1.
        return device.PlayState() == 1;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public int init(Context context) {
        // Keeps the application context, not the one passed in; context must not be null.
        appContext = context.getApplicationContext();
        device.SetMid(0);
        int[] uids = {0};
        device.UidsInit(uids);
        device.AStRecType = 0;
        // Registers this object as the device callback, which is how the on...Cbk methods here get
        // called.
        device.Interface = this;
        sdCarPath = PathUtil.getDirectory(context, "SdCar");
        return 0;
    }

    @Override
    public void attachView(ViewGroup view) {
    }

    @Override
    public void onActivityCreate(Context activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStart(Context activity) {
    }

    @Override
    public void onActivityStop(Context activity) {
    }

    public final void onIdle() {
    }

    @Override
    public DeviceType getType() {
        return DeviceType.Lgc;
    }

    @Override
    public boolean isOptionalFeature() {
        return false;
    }
}
