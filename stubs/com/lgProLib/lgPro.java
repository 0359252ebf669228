// Stand-in for the Lgc camera SDK (com.lgProLib.lgPro, the camera maker's native library), which
// cannot be had. It holds only the members the app calls and does the SDK's part for real against
// the stand-in camera LgcCamera: the link (CntState 0 -> 5 and back), the stream (StPlay/StStop,
// JPEG frames through onStreamCbk), configuration requests answered through onCfgCbk, reboot,
// SD recording and the camera's serial data. Every callback arrives on the main looper.
package com.lgProLib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class lgPro {
    /** Link state while no camera is linked. */
    static final int CNT_NONE = 0;
    /** Link state while a camera is linked. */
    static final int CNT_LINKED = 5;
    /** How often the link looks for the camera, or checks that it is still there. */
    static final long LINK_CHECK_MS = 100;

    public interface Callback {
        void onCntStateCbk(lgPro fromWith, int cntState);

        void onFileListCbk(lgPro fromWith, int cfgKId, int ecode, lgFileItem[] fileItems);

        void onStreamCbk(lgPro fromWith, lgFrameInFo hInfo);

        void onHwInFoCbk(lgPro fromWith, lgHwInFo hwInfo);

        void onCaptureCbk(lgPro fromWith, int ecode, String sPath);

        void onDevInFoCbk(lgPro fromWith, lgDevInFo dMli);

        void onDlStateCbk(lgPro fromWith, int filePath, lgDlState dlState);

        void onSrlDataCbk(lgPro fromWith, byte[] data);

        void onCfgCbk(lgPro fromWith, int statusCode, int cfgKId, String extraInfo);
    }

    /** One stream frame. FrameType 1 is JPEG; RecTimes counts the seconds of SD recording, 0 when none. */
    public static class lgFrameInFo {
        public int FrameType;
        public int W;
        public int H;
        public long Pts;
        public int RecTimes;
        public byte[] FrameBuf;
    }

    public static class lgHwInFo {
        public boolean bSdCar;
    }

    public static class lgDevInFo {
        public boolean IsOnline;
        public long SdUse;
        public long SdCap;
        public boolean IsFull;
        public boolean IsCover;
    }

    public static class lgDlState {
    }

    public static class lgFileItem {
    }

    /** The stream settings. Set and reply data is a JSON object keyed by the field names. */
    public static class lgStrSet {
        public int StBrightness;
        public int StContrasts;
        public int StSaturation;
        public int StSharpness;
        public int StMirrorImg;
        public int StCurRltIdx;
        public int StExpISO;
        public int StAwb;
        public int StEis;
        public int StMinorFps;

        public static int getKId() {
            return 1;
        }

        public static String keyStExpISO() {
            return "StExpISO";
        }

        static final String[] KEYS = {"StBrightness", "StContrasts", "StSaturation", "StSharpness",
                "StMirrorImg", "StCurRltIdx", "StExpISO", "StAwb", "StEis", "StMinorFps"};

        int get(String key) {
            switch (key) {
                case "StBrightness": return StBrightness;
                case "StContrasts": return StContrasts;
                case "StSaturation": return StSaturation;
                case "StSharpness": return StSharpness;
                case "StMirrorImg": return StMirrorImg;
                case "StCurRltIdx": return StCurRltIdx;
                case "StExpISO": return StExpISO;
                case "StAwb": return StAwb;
                case "StEis": return StEis;
                default: return StMinorFps;
            }
        }

        void put(String key, int value) {
            switch (key) {
                case "StBrightness": StBrightness = value; break;
                case "StContrasts": StContrasts = value; break;
                case "StSaturation": StSaturation = value; break;
                case "StSharpness": StSharpness = value; break;
                case "StMirrorImg": StMirrorImg = value; break;
                case "StCurRltIdx": StCurRltIdx = value; break;
                case "StExpISO": StExpISO = value; break;
                case "StAwb": StAwb = value; break;
                case "StEis": StEis = value; break;
                case "StMinorFps": StMinorFps = value; break;
            }
        }

        /** Takes over every field the JSON object names; returns how many it took. */
        int parse(JSONObject json) {
            int n = 0;
            for (String key : KEYS) {
                if (json.has(key)) {
                    put(key, json.optInt(key, get(key)));
                    n++;
                }
            }
            return n;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                for (String key : KEYS)
                    json.put(key, get(key));
            } catch (Exception e) {
            }
            return json;
        }
    }

    public static class lgSdCarCfg {
        public static int getKId() {
            return 2;
        }
    }

    /** The camera's access point: SSID, password and the factory SSID. */
    public static class lgWiFi {
        static final String CMD_SET_AP_INFO = "SetApInFo";
        static final String CMD_SET_AP_PWD = "SetApPwd";

        public String apSsid;
        public String apPwd;
        public String apSsidF;

        public static int getKId() {
            return 3;
        }

        public static String getSetApInFoCmd(String ssid, String pwd) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", CMD_SET_AP_INFO);
                json.put("ssid", ssid);
                json.put("pwd", pwd);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }

        public static String getSetApPwdCmd(String pwd) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", CMD_SET_AP_PWD);
                json.put("pwd", pwd);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /** Reads a reply {"apSsid":..,"apPwd":..,"apSsidF":..}; a field it lacks keeps its value. */
        public void parse(String reply) {
            try {
                JSONObject json = new JSONObject(reply);
                apSsid = json.optString("apSsid", apSsid);
                apPwd = json.optString("apPwd", apPwd);
                apSsidF = json.optString("apSsidF", apSsidF);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Extended settings. A query (GetExtendCfg(eSupState)) is answered with
     * {"cmd":eSupState,"result":0,"data":{...}}; a set (SetCfg(getKId(), getSetCmdData(key, value)))
     * with {"cmd":eSetState,"result":0,key:value,"data":{...}}, data holding the camera's current state.
     */
    public static class lgExtendCfg {
        public static final int eSupState = 0x0101;
        public static final int eSetState = 0x0102;
        public static final String keyCmd = "cmd";
        public static final String keyResult = "result";
        public static final String keyData = "data";
        public static final String keyRealtimeSet = "RealtimeSet";
        static final String keySdRltSet = "SdRltSet";
        static final String keyEffectSet = "SpecialeffectsSet";
        static final String keySdRlt = "SdRlt";
        static final String keySdRltSup = "SdRltSup";
        static final String keyEffect = "Specialeffects";
        static final String keyEffectSup = "SpecialeffectsSup";
        static final String keyContrler = "Contrler";
        static final String keyPtz = "Ptz";

        public static int getKId() {
            return 4;
        }

        public static String getSetCmdData(String key, String value) {
            try {
                JSONObject json = new JSONObject();
                json.put(keyCmd, eSetState);
                json.put(key, value);
                return json.toString();
            } catch (Exception e) {
                return null;
            }
        }

        /** The camera's extended state as the replies' data carries it. */
        public static class Mjx {
            public String curSdRlt = null;
            public final Set<String> supSdRlt = new LinkedHashSet<>();
            public String curEfe = null;
            public final Set<String> supEfe = new LinkedHashSet<>();
            public boolean contrler = false;
            public boolean ptz = false;

            public static String getSetSdRltCmd(String sdRlt) {
                return getSetCmdData(keySdRltSet, sdRlt);
            }

            public void parse(JSONObject data) {
                if (data == null) return;
                curSdRlt = data.optString(keySdRlt, curSdRlt);
                curEfe = data.optString(keyEffect, curEfe);
                contrler = data.optInt(keyContrler, contrler ? 1 : 0) == 1;
                ptz = data.optInt(keyPtz, ptz ? 1 : 0) == 1;
                readSet(data.optJSONArray(keySdRltSup), supSdRlt);
                readSet(data.optJSONArray(keyEffectSup), supEfe);
            }

            /** Takes the data of a set reply. */
            public void updata(String reply) {
                try {
                    parse(new JSONObject(reply).optJSONObject(keyData));
                } catch (Exception e) {
                }
            }

            static void readSet(JSONArray array, Set<String> into) {
                if (array == null) return;
                into.clear();
                for (int i = 0; i < array.length(); i++)
                    into.add(array.optString(i));
            }

            // The isSdRlt*/isEfe* tests tell which SD resolutions and effects the camera supports.
            public boolean isSdRlt4K() {
                return supSdRlt.contains("4K");
            }

            public boolean isSdRlt2p5K() {
                return supSdRlt.contains("2.5K");
            }

            public boolean isSdRlt1080P60F() {
                return supSdRlt.contains("1080P60F");
            }

            public boolean isSdRlt1080P() {
                return supSdRlt.contains("1080P");
            }

            public boolean isSdRlt720P() {
                return supSdRlt.contains("720P");
            }

            public boolean isEfeBlackWhite() {
                return supEfe.contains("BlackWhite");
            }

            public boolean isEfeOvercast() {
                return supEfe.contains("Overcast");
            }

            public boolean isEfeSunny() {
                return supEfe.contains("Sunny");
            }

            public boolean isEfeHighcontrast() {
                return supEfe.contains("Highcontrast");
            }

            public boolean isEfeNostalgia() {
                return supEfe.contains("Nostalgia");
            }

            public boolean isEfeNomal() {
                return supEfe.contains("Normal");
            }

            public boolean hasContrler() {
                return contrler;
            }

            public boolean hasPtz() {
                return ptz;
            }

            @Override
            public String toString() {
                return "Mjx{SdRlt=" + curSdRlt + " " + supSdRlt + ", Efe=" + curEfe + " " + supEfe
                        + ", Contrler=" + contrler + ", Ptz=" + ptz + "}";
            }
        }
    }

    public Callback Interface = null;
    public int AStRecType = 0;
    public final lgStrSet mStreamCfig = new lgStrSet();
    public final lgWiFi mWiFiCfig = new lgWiFi();

    final String name;
    final Handler handler = new Handler(Looper.getMainLooper());
    final AtomicInteger requestSeq = new AtomicInteger();
    int mid = 0;
    int[] uids = new int[0];
    Thread linkThread = null;
    volatile int cntState = CNT_NONE;
    volatile boolean playing = false;
    volatile LgcCamera camera = null;

    public lgPro(String name) {
        this.name = name;
    }

    public static long SystemTimeMs() {
        return System.currentTimeMillis();
    }

    public int SetMid(int mid) {
        this.mid = mid;
        return 0;
    }

    public int UidsInit(int[] uids) {
        this.uids = uids != null ? uids.clone() : new int[0];
        return 0;
    }

    /**
     * Starts the link: from now on the SDK looks for the camera every LINK_CHECK_MS, links to it
     * when it is there (state 5) and drops the link when it goes (state 0), for as long as the app
     * runs. Calling it again while the link runs changes nothing.
     */
    public synchronized int Connect(int index) {
        if (linkThread == null) {
            linkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(LINK_CHECK_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                        checkLink();
                    }
                }
            }, "lgPro-link-" + name);
            linkThread.setDaemon(true);
            linkThread.start();
        }
        return 0;
    }

    public int CntState() {
        return cntState;
    }

    public int getStDefIndex() {
        return 0;
    }

    /** Asks the linked camera for its stream; frames then arrive through onStreamCbk. */
    public int StPlay(int index) {
        if (linked() == null) return -1;
        playing = true;
        return 0;
    }

    public int StStop() {
        playing = false;
        return 0;
    }

    /** 1 while the stream plays, else 0. */
    public int PlayState() {
        return playing && cntState == CNT_LINKED ? 1 : 0;
    }

    /** Starts or stops the camera's own recording to its SD card. */
    public int SdRecode(boolean on) {
        LgcCamera cam = linked();
        if (cam == null) return -1;
        cam.setSdRecording(on);
        return 0;
    }

    /** The camera restarts: the link drops now and comes back once the camera is up again. */
    public int DevReboot() {
        LgcCamera cam = linked();
        if (cam == null) return -1;
        cam.reboot();
        return 0;
    }

    /** Asks for a setting; the answer comes through onCfgCbk. Returns the request number, -1 offline. */
    public int GetCfg(int kId) {
        LgcCamera cam = linked();
        if (cam == null) return -1;
        postCfg(kId, cam.getCfg(kId));
        return requestSeq.incrementAndGet();
    }

    /** Sends a setting; the camera's answer comes through onCfgCbk. Returns the request number, -1 offline. */
    public int SetCfg(int kId, String data) {
        LgcCamera cam = linked();
        if (cam == null) return -1;
        postCfg(kId, cam.setCfg(kId, data));
        return requestSeq.incrementAndGet();
    }

    /** Asks for an extended state (lgExtendCfg.eSupState); answered through onCfgCbk with lgExtendCfg's kId. */
    public int GetExtendCfg(int cmd) {
        LgcCamera cam = linked();
        if (cam == null) return -1;
        postCfg(lgExtendCfg.getKId(), cam.getExtendCfg(cmd));
        return requestSeq.incrementAndGet();
    }

    // ---- the SDK's own side ----

    LgcCamera linked() {
        return cntState == CNT_LINKED ? camera : null;
    }

    /** Links to the camera when it is there, drops the link when it has gone. */
    synchronized void checkLink() {
        LgcCamera cam = LgcCamera.online();
        if (camera == null && cam != null) {
            camera = cam;
            cam.attach(this);
            setCntState(CNT_LINKED);
            final lgHwInFo hw = new lgHwInFo();
            hw.bSdCar = cam.hasSdCard();
            final lgDevInFo dev = cam.devInfo();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Callback cb = Interface;
                    if (cb != null) {
                        cb.onHwInFoCbk(lgPro.this, hw);
                        cb.onDevInFoCbk(lgPro.this, dev);
                    }
                }
            });
        } else if (camera != null && camera != cam) {
            linkLost(camera);
        }
    }

    /** The camera went away (stopped or rebooting): the link and the stream end. */
    synchronized void linkLost(LgcCamera cam) {
        if (camera != cam || cam == null) return;
        cam.detach(this);
        camera = null;
        playing = false;
        setCntState(CNT_NONE);
    }

    void setCntState(final int state) {
        cntState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = Interface;
                if (cb != null) cb.onCntStateCbk(lgPro.this, state);
            }
        });
    }

    /** A reply of null means the camera refused the request (status 1). */
    void postCfg(final int kId, final String reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int status = reply != null ? 0 : 1;
                if (status == 0 && kId == lgStrSet.getKId()) {
                    try {
                        mStreamCfig.parse(new JSONObject(reply));
                    } catch (Exception e) {
                    }
                }
                Callback cb = Interface;
                if (cb != null) cb.onCfgCbk(lgPro.this, status, kId, reply != null ? reply : "");
            }
        });
    }

    /** A frame from the linked camera, passed on while the stream plays. */
    void cameraFrame(LgcCamera cam, byte[] jpeg, int w, int h, long pts, int recTimes) {
        if (cam != camera || !playing) return;
        final lgFrameInFo info = new lgFrameInFo();
        info.FrameType = 1;
        info.W = w;
        info.H = h;
        info.Pts = pts;
        info.RecTimes = recTimes;
        info.FrameBuf = jpeg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = Interface;
                if (cb != null && playing && cntState == CNT_LINKED) cb.onStreamCbk(lgPro.this, info);
            }
        });
    }

    /** Serial data from the linked camera (its buttons). */
    void cameraSerial(LgcCamera cam, final byte[] data) {
        if (cam != camera) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = Interface;
                if (cb != null) cb.onSrlDataCbk(lgPro.this, data);
            }
        });
    }
}
