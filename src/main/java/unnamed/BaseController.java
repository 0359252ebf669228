/*
 * Abstract base that every camera controller extends. Subclasses implement the connection,
 * playback, recording, exposure and access point calls, each returning an int, along with the
 * state queries and the activity hooks. They report what they learn through three holders that
 * live as long as the controller. Callers read the holders' public fields directly. getDeviceName
 * is the one concrete method, and it takes its text from getType.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * What every camera family offers the app: CameraController (Lgc), RtspPlayer (JR), and
 * PlayerManager, which forwards each call to the controller of the camera present.
 */
public abstract class BaseController {
    /**
     * getDeviceName returns the constant's name, so renaming a constant changes that text. Null is
     * an ordinary constant here, not Java null, and yields "Null".
     */
    public enum DeviceType {
        Null,
        Uav,
        Fld,
        Jl,
        Lgc,
        JR,
    }

    public enum ConnectionEvent {
        Nil,
        Dis,
        Ed,
    }

    /**
     * Plain mutable fields with no synchronization, defaulting to 0 and false until a controller
     * writes them.
     */
    public static class SdStatus {
        public int recTimes;
        public long firstPts;
        public long lastPts;
        public boolean sdCardPresent;
        public long sdUsed;
        public long sdCapacity;
        public boolean online;
        public boolean full;
        public boolean cover;
    }

    /**
     * Every flag starts false and every int starts 0 until a controller fills it in. Nothing here
     * guards against concurrent writes and reads.
     */
    public static class ConfigState {
        public boolean sdRlt4K;
        public boolean sdRlt2p5K;
        public boolean sdRlt1080P60F;
        public boolean sdRlt1080P;
        public boolean sdRlt720P;
        public boolean efeBlackWhite;
        public boolean efeOvercast;
        public boolean efeSunny;
        public boolean efeHighcontrast;
        public boolean efeNostalgia;
        public boolean efeNormal;
        public boolean hasController;
        public boolean hasPtz;
        public boolean streamCfgSet;
        public int brightness;
        public int contrast;
        public int saturation;
        public int sharpness;
        public int mirrorImg;
        public int curRltIdx;
        /** The camera's light level: JR 0..3, Lgc 0/1. */
        public int expIso;
        public int awb;
        public boolean eis;
    }

    public static class WifiInfo {
        public String ssid;
        public String password;
        public String ssidF;
    }

    /**
     * The holders are final, so a caller can keep a reference once and still see later updates. A
     * controller has to change their fields in place, because it cannot swap the holders.
     */
    public final ConfigState configState = new ConfigState();
    public final WifiInfo wifiInfo = new WifiInfo();
    public final SdStatus sdStatus = new SdStatus();

    public abstract int init(Context ctx);

    public abstract int connect();

    public abstract int play();

    public abstract int stop();

    public abstract int reboot();

    public abstract int setRecording(boolean recording);

    public abstract int setExposureIso(int iso);

    public abstract int setApInfo(String ssid, String pwd);

    public abstract int setApPwd(String pwd);

    public abstract int fetchWifiCfg();

    public abstract boolean isConnected();

    public abstract boolean isPlaying();

    public abstract boolean isBusy();

    public abstract boolean isOptionalFeature();

    public abstract DeviceType getType();

    public abstract void attachView(ViewGroup parent);

    public abstract void onActivityCreate(Context ctx, Bundle savedInstanceState);

    public abstract void onActivityStart(Context ctx);

    public abstract void onActivityStop(Context ctx);

    /**
     * A controller whose getType returns DeviceType.Lgc gives "Lgc". A getType that returns null
     * makes this throw NullPointerException.
     */
    public String getDeviceName() {
        return getType().name();
    }
}
