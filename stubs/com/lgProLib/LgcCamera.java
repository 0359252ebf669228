// Stand-in for the Lgc camera itself (the Wi-Fi camera device the lgPro SDK links to), for runs and
// tests. It is present only between start(picture) and stop(); while present it sends the picture
// (a plain one when none is named) as JPEG frames (FPS a second, from a background thread) to every
// lgPro linked to it, keeps the settings the app sends (light, SSID, password, extended settings),
// records to its "SD card" on request, reboots (gone for REBOOT_MS, then back) and presses its
// "photo" and "video" buttons, which reach the app as serial data.
package com.lgProLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LgcCamera {
    public static final int FPS = 10;
    public static final long REBOOT_MS = 1500;
    public static final String FACTORY_SSID = "LGC_CAMERA";
    public static final String FACTORY_PWD = "12345678";
    static final List<String> SD_RESOLUTIONS = Arrays.asList("1080P", "720P");
    static final List<String> EFFECTS = Arrays.asList("Normal", "BlackWhite", "Overcast", "Sunny", "Highcontrast", "Nostalgia");
    static final long SD_CAPACITY = 32L * 1024 * 1024 * 1024;

    static LgcCamera current = null;

    // ---- what a run or a test calls ----

    /**
     * Switches the camera on with the picture of the given image file (JPEG as is; any other
     * format BitmapFactory reads is turned into JPEG; null sends a plain picture). A camera already
     * running is stopped first.
     */
    public static LgcCamera start(File picture) throws IOException {
        stop();
        LgcCamera cam = new LgcCamera(picture);
        synchronized (LgcCamera.class) {
            current = cam;
        }
        cam.frameThread.start();
        return cam;
    }

    /** Switches the camera off: every link to it drops. */
    public static void stop() {
        LgcCamera cam;
        synchronized (LgcCamera.class) {
            cam = current;
            current = null;
        }
        // Links are dropped outside the class lock: a link checking for the camera holds its own
        // lock while it asks for online().
        if (cam != null) {
            cam.running = false;
            cam.frameThread.interrupt();
            cam.dropLinks();
        }
    }

    /** The running camera, or null. */
    public static synchronized LgcCamera get() {
        return current;
    }

    /**
     * Presses the running camera's "photo" or "video" button: its serial line sends the word to
     * every linked SDK. Returns false when no camera runs or none is linked.
     */
    public static boolean pressButton(String button) {
        LgcCamera cam = get();
        return cam != null && cam.press(button);
    }

    public boolean press(String button) {
        if (!"photo".equals(button) && !"video".equals(button))
            throw new IllegalArgumentException("no button " + button);
        byte[] data = button.getBytes();
        for (lgPro link : links)
            link.cameraSerial(this, data);
        return !links.isEmpty();
    }

    public synchronized int getLight() {
        return stream.StExpISO;
    }

    public synchronized String getSsid() {
        return ssid;
    }

    /** The password the camera holds; "" means an open access point. */
    public synchronized String getPassword() {
        return password;
    }

    public synchronized int getRebootCount() {
        return rebootCount;
    }

    /** True while switched on and not rebooting. */
    public synchronized boolean isOnline() {
        return running && !rebooting;
    }

    // ---- the camera ----

    final byte[] jpeg;
    final int width;
    final int height;
    final long startTime = System.currentTimeMillis();
    final List<lgPro> links = new CopyOnWriteArrayList<>();
    final lgPro.lgStrSet stream = new lgPro.lgStrSet();
    final Thread frameThread;
    volatile boolean running = true;
    boolean rebooting = false;
    int rebootCount = 0;
    long sdRecordStart = 0;
    String ssid = FACTORY_SSID;
    String password = FACTORY_PWD;
    String sdRlt = SD_RESOLUTIONS.get(0);
    String effect = EFFECTS.get(0);
    String realtime = null;

    LgcCamera(File picture) throws IOException {
        byte[] bytes = picture != null ? Files.readAllBytes(picture.toPath()) : plainPicture();
        int[] size = jpegSize(bytes);
        if (size != null) {
            jpeg = bytes;
            width = size[0];
            height = size[1];
        } else {
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bmp == null) throw new IOException("not an image: " + picture);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
            width = bmp.getWidth();
            height = bmp.getHeight();
        }

        stream.StBrightness = 50;
        stream.StContrasts = 50;
        stream.StSaturation = 50;
        stream.StSharpness = 50;
        stream.StMinorFps = FPS;

        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendFrames();
            }
        }, "LgcCamera-frames");
        frameThread.setDaemon(true);
    }

    /** A plain blue 640x360 JPEG, for a camera started without a picture. */
    static byte[] plainPicture() {
        Bitmap bmp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The running camera while it can be linked to (not rebooting), else null. */
    static synchronized LgcCamera online() {
        LgcCamera cam = current;
        return cam != null && cam.isOnline() ? cam : null;
    }

    void attach(lgPro link) {
        if (!links.contains(link)) links.add(link);
    }

    void detach(lgPro link) {
        links.remove(link);
    }

    void dropLinks() {
        for (lgPro link : links)
            link.linkLost(this);
        links.clear();
    }

    void sendFrames() {
        long period = 1000 / FPS;
        while (running) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            if (!isOnline()) continue;
            long pts = System.currentTimeMillis() - startTime;
            int recTimes = recTimes();
            for (lgPro link : links)
                link.cameraFrame(this, jpeg, width, height, pts, recTimes);
        }
    }

    /** Seconds recorded so far, counting from 1; 0 while not recording. */
    synchronized int recTimes() {
        return sdRecordStart == 0 ? 0 : (int) ((System.currentTimeMillis() - sdRecordStart) / 1000) + 1;
    }

    synchronized void setSdRecording(boolean on) {
        if (on && sdRecordStart == 0) sdRecordStart = System.currentTimeMillis();
        else if (!on) sdRecordStart = 0;
    }

    boolean hasSdCard() {
        return true;
    }

    synchronized lgPro.lgDevInFo devInfo() {
        lgPro.lgDevInFo dev = new lgPro.lgDevInFo();
        dev.IsOnline = true;
        dev.SdCap = SD_CAPACITY;
        dev.SdUse = 0;
        return dev;
    }

    /** Gone now (every link drops, SD recording stops), back after REBOOT_MS with its settings. */
    void reboot() {
        synchronized (this) {
            if (rebooting) return;
            rebooting = true;
            rebootCount++;
            sdRecordStart = 0;
        }
        dropLinks();
        Thread up = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(REBOOT_MS);
                } catch (InterruptedException e) {
                }
                synchronized (LgcCamera.this) {
                    rebooting = false;
                }
            }
        }, "LgcCamera-reboot");
        up.setDaemon(true);
        up.start();
    }

    /** The reply to a query of kId, or null for a kId the camera does not know. */
    synchronized String getCfg(int kId) {
        try {
            if (kId == lgPro.lgStrSet.getKId()) return stream.toJson().toString();
            if (kId == lgPro.lgWiFi.getKId()) return wifiJson().toString();
            if (kId == lgPro.lgSdCarCfg.getKId()) return sdCarJson().toString();
            if (kId == lgPro.lgExtendCfg.getKId()) return extendReply(lgPro.lgExtendCfg.eSupState, 0, null, null);
        } catch (Exception e) {
        }
        return null;
    }

    /** Applies a set of kId and returns the reply, or null when the camera refuses it. */
    synchronized String setCfg(int kId, String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (kId == lgPro.lgStrSet.getKId()) {
                lgPro.lgStrSet next = new lgPro.lgStrSet();
                next.parse(stream.toJson());
                if (next.parse(json) == 0) return null;
                if (next.StExpISO != 0 && next.StExpISO != 1) return null;
                stream.parse(next.toJson());
                return stream.toJson().toString();
            }
            if (kId == lgPro.lgWiFi.getKId()) {
                String cmd = json.optString("cmd");
                if (lgPro.lgWiFi.CMD_SET_AP_INFO.equals(cmd)) {
                    String s = json.optString("ssid");
                    if (s.isEmpty()) return null;
                    ssid = s;
                    password = pwdOf(json.optString("pwd"));
                } else if (lgPro.lgWiFi.CMD_SET_AP_PWD.equals(cmd)) {
                    password = pwdOf(json.optString("pwd"));
                } else
                    return null;
                return wifiJson().toString();
            }
            if (kId == lgPro.lgExtendCfg.getKId()) {
                if (json.optInt(lgPro.lgExtendCfg.keyCmd) != lgPro.lgExtendCfg.eSetState) return null;
                String key = null;
                String value = null;
                int result = 0;
                if (json.has(lgPro.lgExtendCfg.keyRealtimeSet)) {
                    key = lgPro.lgExtendCfg.keyRealtimeSet;
                    value = realtime = json.getString(key);
                } else if (json.has(lgPro.lgExtendCfg.keySdRltSet)) {
                    key = lgPro.lgExtendCfg.keySdRltSet;
                    value = json.getString(key);
                    if (SD_RESOLUTIONS.contains(value)) sdRlt = value;
                    else result = 1;
                } else if (json.has(lgPro.lgExtendCfg.keyEffectSet)) {
                    key = lgPro.lgExtendCfg.keyEffectSet;
                    value = json.getString(key);
                    if (EFFECTS.contains(value)) effect = value;
                    else result = 1;
                } else
                    return null;
                return extendReply(lgPro.lgExtendCfg.eSetState, result, key, value);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** The reply to an extended query; a cmd the camera does not know gets result -1. */
    synchronized String getExtendCfg(int cmd) {
        try {
            return extendReply(cmd, cmd == lgPro.lgExtendCfg.eSupState ? 0 : -1, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** A password of "" or "0" (what the app sends for none) leaves the access point open. */
    static String pwdOf(String pwd) {
        return pwd == null || pwd.isEmpty() || "0".equals(pwd) ? "" : pwd;
    }

    JSONObject wifiJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("apSsid", ssid);
        json.put("apPwd", password);
        json.put("apSsidF", FACTORY_SSID);
        return json;
    }

    JSONObject sdCarJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("SdCar", hasSdCard() ? 1 : 0);
        json.put("SdCap", SD_CAPACITY);
        json.put("SdUse", 0);
        json.put("Recording", sdRecordStart != 0 ? 1 : 0);
        return json;
    }

    String extendReply(int cmd, int result, String key, String value) throws Exception {
        JSONObject data = new JSONObject();
        data.put(lgPro.lgExtendCfg.keySdRlt, sdRlt);
        data.put(lgPro.lgExtendCfg.keySdRltSup, new JSONArray(SD_RESOLUTIONS));
        data.put(lgPro.lgExtendCfg.keyEffect, effect);
        data.put(lgPro.lgExtendCfg.keyEffectSup, new JSONArray(EFFECTS));
        data.put(lgPro.lgExtendCfg.keyContrler, 0);
        data.put(lgPro.lgExtendCfg.keyPtz, 0);

        JSONObject json = new JSONObject();
        json.put(lgPro.lgExtendCfg.keyCmd, cmd);
        json.put(lgPro.lgExtendCfg.keyResult, result);
        if (key != null) json.put(key, value);
        json.put(lgPro.lgExtendCfg.keyData, data);
        return json.toString();
    }

    /** Width and height from a JPEG's frame header, or null when the bytes are not a JPEG. */
    static int[] jpegSize(byte[] b) {
        if (b.length < 4 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8) return null;
        int i = 2;
        while (i + 9 < b.length) {
            if ((b[i] & 0xff) != 0xff) return null;
            int marker = b[i + 1] & 0xff;
            if (marker == 0xff) {
                i++;
                continue;
            }
            int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            boolean sof = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (sof) {
                int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                return new int[]{w, h};
            }
            i += 2 + len;
        }
        return null;
    }
}
