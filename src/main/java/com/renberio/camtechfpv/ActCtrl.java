/*
 * Runs the main live-view screen for a connected video device. The shared PlayerManager connects,
 * plays and feeds frames through onFrame into the lxEglView, which also records video and saves
 * snapshots. A column of lxImg buttons on the right, placed by layoutViews, triggers photo,
 * recording, mode, light and settings actions, and the same actions can also arrive from the
 * device through onSrlData and onInfo. Settings popups edit the device's Wi-Fi credentials, or the
 * capture resolution and auto-stop duration kept in CaptureConfig's static fields and shared
 * preferences. A background thread started in onCreate refreshes the on-screen timer and stops
 * recordings that pass the chosen duration.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hti.cvscope.R;
import com.lgProLib.lgPro;
import com.briviLio.lxEglView;
import com.renberio.camtechfpv.myview.lxCenterItemView;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxInputView;
import com.renberio.camtechfpv.myview.lxPromitView;
import com.renberio.camtechfpv.myview.lxSelItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseController;
import unnamed.DeviceViewUtils;
import unnamed.FileListUtils;
import unnamed.LocaleUtils;
import unnamed.Log2;
import unnamed.MediaUriUtils;
import unnamed.PathUtil;
import unnamed.PlayerManager;
import unnamed.SdkHost;
import unnamed.SharedPrefs;
import unnamed.ViewFactory;

/**
 * Serves as the listener for its own buttons, for the GL view's snapshot and gesture callbacks,
 * and for the player manager's state, frame and callback events. onResume registers it on the
 * manager and the view, and onPause clears those registrations again.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ActCtrl extends AppCompatActivity implements
        View.OnClickListener, lxEglView.SnapshotCbk, lxEglView.GestureCbk,
        SdkHost.Listener, PlayerManager.StateListener, PlayerManager.PlayerCallback, PlayerManager.FrameCallback
{
    // Obtained from getInstance, so the same manager outlives this activity; that is why the
    // listener fields set on it in onResume are cleared in onPause.
    public PlayerManager sdk = PlayerManager.getInstance();
    // Found in initViews and handed to the manager with attachView before onCreate calls
    // onActivityCreate.
    public ViewGroup sdkContainer = null;
    // Shows every frame and handles recording and snapshots. startRecording begins a recording
    // only when getRecState returns 0, stopRecording acts only when it does not, and the timer
    // thread treats 2 as an active recording.
    public lxEglView eglView = null;

    // Holds capture settings in static fields, so every caller sees the same values. loadSettings
    // fills them from shared preferences, and each save method updates the field and the
    // preference together.
    public static class CaptureConfig {
        public static  int resolutionIdx = 2;
        /**
         * Auto-stop limit in milliseconds, taken from recordTmsOptions; 0 means the timer thread
         * never stops a recording.
         */
        public static  int recordTms = 0;
        /**
         * Copy of recordTms taken when a recording starts, so changing the setting mid-recording
         * does not move that recording's limit.
         */
        public static  int recordTmsInUse = 0;

        public static   int getResolutionIdx() {
            return resolutionIdx;
        }

        public static   Point getCurrentPoint(){
            return pointForIndex(resolutionIdx);
        }
        /**
         * Maps a resolution index to a width and height. Any index outside 0 to 3, such as 7 or
         * -1, falls through the switch and keeps the 640 by 320 default, so the result is never
         * null.
         */
        public static  Point pointForIndex(int idx) {
            Point ret = new Point(640,320);
            switch (idx) {
                case 0:
                    ret = new Point(1280, 720);
                    break;
                case 1:
                    ret = new Point(1920,1080);
                    break;
                case 2:
                    ret = new Point(640, 320);
                    break;
                case 3:
                    ret = new Point(1900,1200);
                    break;
            }
            return ret;
        }

        public static int getRecordTms() {
            return recordTms;
        }

        /**
         * Reads the keys "pexcelIdx" and "recordTms" with defaults 2 and 0, matching the field
         * initialisers, so a first launch gives 640 by 320 with no auto-stop.
         */
        public static   void loadSettings(Context context) {
            resolutionIdx = (int) SharedPrefs.getValue(context, "pexcelIdx", 2);
            recordTms = (int) SharedPrefs.getValue(context, "recordTms", 0);
        }

        public static   void saveResolutionIdx(Context context, int idx) {
            resolutionIdx = idx;
            SharedPrefs.putValue(context, "pexcelIdx", idx);
        }

        public static  void saveRecordTms(Context context, int tms) {
            recordTms = tms;
            SharedPrefs.putValue(context, "recordTms", tms);
        }

        /**
         * Each item's value is the pointForIndex index, and its label must match that case's size.
         * The clicked item's value is saved directly as resolutionIdx.
         */
        public static final List<lxSelItemView.Item> resolutionOptions = new ArrayList<lxSelItemView.Item>() {{
            add(new lxSelItemView.Item(0,"1280*720"));
            add(new lxSelItemView.Item(1,"1920*1080"));
            add(new lxSelItemView.Item(2,"640*320"));
            add(new lxSelItemView.Item(3,"1900*1200"));
        }};

        /**
         * Each value is a duration in milliseconds; 3*60*1000 is 180000. The first item's 0
         * selects no limit, and the chosen item's value is saved straight into recordTms.
         */
        public static final List<lxSelItemView.Item> recordTmsOptions = new ArrayList<lxSelItemView.Item>() {{
            add(new lxSelItemView.Item(0,R.string.rectms_overtime));
            add(new lxSelItemView.Item(3*60*1000,R.string.rectms_3min));
            add(new lxSelItemView.Item(5*60*1000,R.string.rectms_5min));
            add(new lxSelItemView.Item(10*60*1000,R.string.rectms_10min));
        }};


    }

    // Volatile because the polling thread reads it on every pass; once onDestroy sets it false,
    // the loop exits within one 5 ms sleep.
    public volatile boolean threadRunning = false;
    public FrameLayout ctrlLayout = null;
    public lxImg settingsBtn;
    public lxImg modeBtn;
    public lxImg recordBtn;
    public lxImg snapshotBtn;
    public lxImg albumBtn;
    public lxImg lightBtn;
    public TextView recordTimeText;
    public lxPromitView promptView = null;
    // Absolute path of the file being recorded. startRecording sets it, and stopRecording clears
    // it to null once the recording ends.
    public String videoPath = "";

    // Refreshed from checkPermission before each photo or recording on API 28 and lower, and set
    // true when request code 1 comes back with a grant.
    public boolean storagePermitted = false;
    public boolean landscape = false;

    public float topInset = 0;
    public float bottomInset = 0;

    // Last bitmap decoded from a type 1 frame, kept after it is handed to the view.
    public Bitmap lastFrame = null;
    // Size of the last frame shown, in display orientation; onFrame swaps width and height when it
    // rotates a frame. It stays 640 by 480 until a frame with positive sizes arrives.
    public final PointF frameSize = new PointF(640 , 480);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is visible, for example during a long
        // recording.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        LocaleUtils.wrapContext(this);
        setContentView(R.layout.activity_control);

        DeviceViewUtils.setNavigationBarColor(this, 0xFF333333);
        // On recreation the fragment manager restores earlier fragments; removing them all in one
        // transaction leaves only the views built below.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> frgmlist = fm.getFragments();
            if (frgmlist != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fgmt : frgmlist) {
                    transaction.remove(fgmt);
                }
                transaction.commit();
            }
        }

        // Must run before any capture reads CaptureConfig; until then the static fields keep their
        // initial values.
        CaptureConfig.loadSettings(this);

        // initViews must run before layoutViews, which positions the views it creates, and before
        // onActivityCreate, since initViews hands sdkContainer to the player.
        initViews();
        layoutViews();
        // The manager learns of the activity before monitoring and connecting begin. A connected
        // event later reaches onStateChanged, which calls play.
        sdk.onActivityCreate(this, savedInstanceState);
        sdk.startMonitor();
        sdk.connect();

        // Polls every 5 ms until threadRunning goes false. It only reads the recorder and posts
        // each UI change with runOnUiThread, because views must not be touched from this thread.
        threadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastTick = 0;
                long lastTimerRefresh = 0;
                while (threadRunning) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    long now = System.currentTimeMillis();
                    // State 2 counts as an active recording; any other state resets the timer
                    // refresh clock in the else branch.
                    if (eglView != null && eglView.getRecState() == 2) {
                        long tms = eglView.getRecTimeMs();
                        // With a 3 minute setting, recordTmsInUse is 180000, so the stop is posted
                        // once the recorder reports more than 180010 ms. A limit of 0 skips the
                        // check entirely.
                        if (CaptureConfig.recordTmsInUse != 0 && tms > CaptureConfig.recordTmsInUse + 10) { //如果超时自动停止没有
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRecording(false);
                                }
                            });
                        }

                        // Refreshes the timer text about three times a second. lastTimerRefresh
                        // tracks the clock while not recording, so the first refresh comes 330 ms
                        // after recording starts.
                        if (now - lastTimerRefresh > 330) {
                            lastTimerRefresh = now;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateRecordTimeText();
                                }
                            });
                        }
                    } else {
                        lastTimerRefresh = now;
                    }

                    if (now - lastTick > 50) {
                        lastTick = now;
                    }
                }
            }
        }).start();
    }

    public final boolean isDebug = false;
    // Returns the manager's connection state and shows the disconnected toast when it is false, so
    // callers can simply return on false.
    public final boolean isConnected() {
        if (!sdk.isConnected()) {
            DeviceViewUtils.showToast(this, getString(R.string.disConnectTip));
            return false;
        }
        return true;
    }

    // Compares the first prefix.length bytes. A null array, or a src shorter than the prefix,
    // gives false; an empty prefix gives true.
    public final boolean startsWithBytes(byte[] src, byte[] prefix) {
        if (src == null || prefix == null || src.length < prefix.length)
            return false;
        for (int i = 0; i < prefix.length; i++) {
            if (src[i] != prefix[i])
                return false;
        }
        return true;
    }

    // Treats incoming serial data as commands. Data starting with the bytes of "photo" takes a
    // picture, and data starting with "video" toggles recording from the record button's current
    // selection, the same as tapping it; any other data triggers no action.
    @Override
    public void onSrlData(BaseController device, byte[] data) {
        if (data == null) return;

        DeviceViewUtils.bytesToDisplayString("ActCtrl onLgcSrlDataCbk:" + device.getDeviceName() + " mth:" + DeviceViewUtils.isMainThread(), true, data, data.length);

        byte[] photoTag = "photo".getBytes();
        byte[] videoTag = "video".getBytes();
        // Both tags are five bytes long, so neither can match a shorter payload.
        if (data.length >= 5) {
            if (startsWithBytes(data, photoTag)) {
                takePhoto();
            } else if (startsWithBytes(data, videoTag)) {
                setRecording(!recordBtn.getSel());
            }
        }
    }

    //======================= UI start =======================
    public final void initViews() {
        // Looks up the three views from the layout; the remaining controls are created in code and
        // added to ctrlLayout, and layoutViews later positions them.
        sdkContainer = findViewById(R.id.jrSdkView);
        eglView = findViewById(R.id.lxEglView);
        ctrlLayout = findViewById(R.id.ctrlView);

        sdk.attachView(sdkContainer);

        // Sets rendering to 25 fps with scale limits of 1.0 and 5.9. It also passes the same dark
        // grey that is used for the navigation bar, until frames arrive.
        eglView.bAutoRander = true;
        eglView.setLimtScale(1.0f, 5.9f);
        eglView.setRanderFps(25);
        eglView.set(0xFF333333);
        eglView.setRotate(0);

        // Red recording timer, hidden until startRecording shows it.
        recordTimeText = ViewFactory.createTextView(this, ctrlLayout, null, Color.RED, 0, null);
        recordTimeText.setVisibility(View.GONE);

        // Each button gets normal and selected drawables and reports clicks to this activity's
        // onClick.
        settingsBtn = lxImg.create(this, ctrlLayout, R.drawable.e_set_nor, R.drawable.e_set_sel, ActCtrl.this);
        modeBtn = lxImg.create(this, ctrlLayout, R.drawable.e_pic_on_nor, R.drawable.e_pic_on_sel, ActCtrl.this);
        recordBtn = lxImg.create(this, ctrlLayout, R.drawable.e_rec_nor, R.drawable.e_rec_sel, ActCtrl.this);
        snapshotBtn = lxImg.create(this, ctrlLayout, R.drawable.e_pic_nor, R.drawable.e_pic_sel, ActCtrl.this);
        albumBtn = lxImg.create(this, ctrlLayout, R.drawable.e_file_nor, R.drawable.e_file_sel, ActCtrl.this);
        lightBtn = lxImg.create(this, ctrlLayout, R.drawable.dengpao0_nor, R.drawable.dengpao0_sel, ActCtrl.this);

        // Prompt overlay used by the reboot and Wi-Fi dialogs; layoutViews sizes it to the whole
        // usable screen.
        promptView = new lxPromitView(this);
        ctrlLayout.addView(promptView);

        // Applies the mode button's initial flag, so exactly one of the snapshot and record
        // buttons is visible from the start.
        setPhotoMode(modeBtn.reservedFlag);
    }

    // Recomputes every position from the current usable screen size; onConfigurationChanged calls
    // it again after each configuration change.
    public final void layoutViews() {
        landscape = DeviceViewUtils.isLandscape(this);
        topInset = DeviceViewUtils.getStatusBarHeight(this);
        bottomInset = DeviceViewUtils.getNavigationBarHeight(this);
        PointF screenSize = DeviceViewUtils.getUsableScreenSize(this);
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;

        DeviceViewUtils.setFrameLayoutFrame(0, 0, screenWidth, screenHeight, promptView);

        // Button size is 10% of the screen height, capped at 120, and five buttons share the
        // height with six equal gaps. Example: a height of 1080 gives 108 buttons and gaps of
        // (1080 - 540) / 6 = 90, so the slots start at 90, 288, 486, 684 and 882.
        float btnSize = screenHeight * 0.1f;
        float btnMax = 120;
        float btnMin = Math.min(screenHeight / 5f, btnMax);
        float finalBtnWidth = Math.min(btnSize, btnMin);
        float finalBtnHeight = finalBtnWidth;
        float spacing = (screenHeight - finalBtnHeight * 5) / 6.0f;

        // The column's left edge sits one and a half button widths from the screen's right edge,
        // leaving half a button of margin on the right.
        float rightMargin = finalBtnWidth + finalBtnHeight * 0.5f;
        float rightX = screenWidth - rightMargin;
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing, finalBtnWidth, finalBtnHeight, settingsBtn);
        float step = spacing + finalBtnHeight;
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing + step, finalBtnWidth, finalBtnHeight, modeBtn);
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing + step*2, finalBtnWidth, finalBtnHeight, snapshotBtn);
        // The snapshot and record buttons share the third slot, and setPhotoMode keeps exactly one
        // of them visible.
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing + step*2, finalBtnWidth, finalBtnHeight, recordBtn);
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing + step*3, finalBtnWidth, finalBtnHeight, albumBtn);
        DeviceViewUtils.setFrameLayoutFrame(rightX, spacing + step*4, finalBtnWidth, finalBtnHeight, lightBtn);

        // The timer label is 1.8 buttons wide and 0.6 buttons high, centred horizontally with a
        // top margin of half its height; its text takes 65% of that height.
        float textHeight = finalBtnHeight * 0.6f;
        float textWidth = finalBtnWidth * 1.8f;
        DeviceViewUtils.setFrameLayoutFrame((screenWidth - textWidth)/2f, textHeight * 0.5f, textWidth, textHeight, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.65f);
        DeviceViewUtils.setRoundedBackground(0x80000000, 0, 0, textHeight * 0.5f, recordTimeText);
    }

    // Any single granted result counts as success, and only request code 1, used for the storage
    // permission, changes state here.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
        super.onRequestPermissionsResult(requestCode, perms, results);
        boolean ok = false;

        for (int i = 0; i < perms.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                ok = true;
                break;
            }
        }

        if (ok) {
            if (requestCode == 1) {//Manifest.permission.WRITE_EXTERNAL_STORAGE
                storagePermitted = true;
            }
        }
    }

    // Returns true only if the permission is already granted. Otherwise, when popAlert is set, it
    // requests the permission on the first attempt or whenever the system says a rationale should
    // be shown; after that it shows a dialog that can open the app's settings. Every such path
    // returns false, so the caller abandons the action and the user must try again after granting.
    public boolean checkPermission(final String permission, final int requestCode, boolean popAlert) {
        int grantResult = ContextCompat.checkSelfPermission(this, permission);

        if (grantResult == PackageManager.PERMISSION_GRANTED) return true;

        if (popAlert) {
            // The stored count is 0 until the first request, which records 1. It never rises
            // higher, so it only tells a first request from later ones.
            int attemptCount = getPermissionAttempts(permission);
            boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || attemptCount == 0;

            if (canRequest) {
                if (attemptCount == 0) savePermissionAttempt(permission, ++attemptCount);

                ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
            } else {
                // Reached once the system stops offering its own dialog. The negative button,
                // labelled with the yes text, opens the app permission settings; the positive no
                // button just closes.
                AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.rwPermissionRqTip));
                b.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceViewUtils.openAppPermissionSettings(ActCtrl.this);
                    }
                });
                b.setPositiveButton(getString(R.string.tip_NoBtn), null);
                b.create().show();
            }
        }
        return false;
    }

    // Stored per permission under "XXH-" followed by the permission name, with a default of 0.
    public final int getPermissionAttempts(String permission) {
        return (int) SharedPrefs.getValue(this,"XXH-" + permission,0);
    }

    public final void savePermissionAttempt(String permission, int value) {
        SharedPrefs.putValue(this, "XXH-" + permission, value);
    }

    @Override
    public void onSnapshotCbk(int code, int msg, int w, int h, int stride, int format, int[] buffer, String path) {
    }

    // Shows a device frame according to FrameType. Types 2 and 3 pass the raw buffer with the
    // reported W and H, while type 1 is decoded into a Bitmap first. Afterwards frameSize takes
    // the displayed width and height when both are positive.
    @Override
    public void onFrame(BaseController controller, lgPro.lgFrameInFo info) {
        if (controller == null || info == null) return;

        boolean isFullSize = false;
        int w = info.W;
        int h = info.H;
        switch (info.FrameType) {
            case 1: {
                byte[] data = info.FrameBuf;
                // If BitmapFactory cannot decode the buffer, the frame is dropped without touching
                // frameSize.
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp == null) return;
                if (eglView != null) {
                    lastFrame = bmp;
                    w = lastFrame.getWidth();
                    h = lastFrame.getHeight();
                    int dMin = Math.min(h, w);
                    // Frames whose shorter side is under 320 are rotated by -90 degrees, with
                    // width and height swapped, when the controller's isOptionalFeature is true.
                    // Example: 320 by 240 has a shorter side of 240, so it is rotated and
                    // frameSize becomes 240 by 320; 640 by 480 is shown unrotated.
                    isFullSize = dMin >= 320;
                    boolean isFlowDevice = controller.isOptionalFeature();
                    if (isFullSize || !isFlowDevice) {
                        eglView.setRotate(0);
                    } else {
                        eglView.setRotate(-90);
                        int tmp = h;
                        h = w;
                        w = tmp;
                    }

                    eglView.set(bmp);
                    eglView.requestRender();
                }
            }
            break;

            case 2: {
                if (eglView != null) {
                    eglView.set(info.FrameBuf, w, h);
                    eglView.requestRender();
                }
            }
            break;
            case 3: {
                if (eglView != null) {
                    eglView.set(info.FrameBuf, w, h, 2);
                    eglView.requestRender();
                }
            }
            break;
            default:
                break;
        }

        if (w > 0 && h > 0) {
            frameSize.set(w, h);
        }
    }

    // A connected event starts playback and a disconnect ends any local recording; other events
    // are ignored.
    @Override
    public void onStateChanged(BaseController controller, BaseController.ConnectionEvent event) {
        String msg = "onSdkCntStateCbk:" + controller.getDeviceName() + " lxJrSdk " + sdk.isFlowDevice() + "  " + event;
        if (event == BaseController.ConnectionEvent.Ed) {
            sdk.play();
        } else if (event == BaseController.ConnectionEvent.Dis) {
            setRecording(false);
        }
    }

    @Override
    public void onDeviceTypeChanged(PlayerManager.DeviceType type) {
    }

    // Maps device command codes to actions: 1 takes a photo, 2 starts recording and 4 stops it.
    // Codes 10 and 11 copy the device's SSID or password into the Wi-Fi popup's fields if that
    // popup has been built.
    @Override
    public void onInfo(BaseController controller, int cmd) {
        // Any exception thrown while handling a command is caught here, so it never propagates
        // back to the caller.
        try {
            switch (cmd) {
                case 1: {
                    takePhoto();
                    break;
                }
                case 2: {
                    setRecording(true);
                    break;
                }
                case 4: {
                    setRecording(false);
                    break;
                }
                case 10: {
                    if (ssidInput != null) {
                        BaseController.WifiInfo inf = sdk.getCurrentPlayerInfo();
                        ssidInput.setText(inf != null ? inf.ssid : null);
                    }
                    break;
                }
                case 11: {
                    if (pwdInput != null) {
                        BaseController.WifiInfo inf = sdk.getCurrentPlayerInfo();
                        pwdInput.setText(inf != null ? inf.password : null);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // errors raised while handling a command are ignored
        }
    }

    @Override
    public void onStatus(BaseController controller, int cmd, int code) {
        Log2.logFormatted("ActCtrl", "onlxJrSdkErrInFoCbk JrSdk: cmd:%d  errCode:%d", cmd, code);
    }

    // A device configuration change refreshes the light icon from the current exposure setting
    // and, when the Wi-Fi popup is open, its text fields.
    @Override
    public void onCfgChanged(BaseController controller, int statusCode, int cfgKId, String extraInfo) {
        updateLedBtnState(sdk.getDeviceType(), sdk.getCurrentPlayerSettings().expIso);
        refreshWifiInfo();
    }

    // Acts only while the Wi-Fi popup is showing and both inputs exist. A missing info object
    // passes null to both fields.
    public final void refreshWifiInfo() {
        PopupWindow popup = wifiPopup;
        if (popup != null && popup.isShowing() && ssidInput != null && pwdInput != null) {
            BaseController.WifiInfo inf = sdk.getCurrentPlayerInfo();
            String ssid = inf != null ? inf.ssid : null;
            String pwd = inf != null ? inf.password : null;
            ssidInput.setText(ssid);
            pwdInput.setText(pwd);
            // The password is logged as *** (or null when absent), so its text never reaches the
            // log.
            Log2.logFormatted("ActCtrl", "updateWiFiConfig: SSID:%s  PWD:%s", ssid, pwd != null ? "***" : null);
        }
    }

    @Override
    public void onData(BaseController controller, byte[] data) {
    }

    @Override
    public void onDevInfo(BaseController controller, BaseController.SdStatus info) {
    }

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int scale) {
        String msg = "lxEglViewScaleChangeCbk: " + view.getScale();
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView v, int handled) {
    }

    // Dispatches by comparing the clicked view with each button field.
    @Override
    public void onClick(View v) {
        if (v == settingsBtn) {
            showMainMenu();
        } else if (v == modeBtn) {
            setPhotoMode(!modeBtn.reservedFlag);
        } else if (v == snapshotBtn) {
            takePhoto();
        } else if (v == recordBtn) {
            // Toggles from the record button's selection, which setRecording keeps in step with
            // the actual result.
            setRecording(!recordBtn.getSel());
        } else if (v == albumBtn) {
            openFileType();
        } else if (v == lightBtn) {
            // Advances the light one step from the status last stored in reservedInt; switchLed
            // wraps the value.
            switchLed(lightBtn.reservedInt + 1);
        }
    }

    //======================= 菜单设置 start =======================

    public final lxCenterItemView.ItemClickListener centerItemListener = new lxCenterItemView.ItemClickListener() {
        @Override
        public void onItemClick(lxCenterItemView item) {
            // The index is the value given to createCenterItem in showMainMenu: 0 is Wi-Fi, 1
            // resolution, 2 recording duration and 3 reboot.
            switch (item.itemIndex) {
                case 0:{//wifi设置
                    // The popup is filled from whatever getCurrentPlayerInfo holds at this moment;
                    // onInfo and onCfgChanged can refill it later.
                    sdk.fetchWifiCfg();
                    showWifiConfig();
                    break;
                }
                case 1:{//分辨率设置
                    // The stored index is passed as the current selection; a click saves the
                    // item's uid, which equals its pointForIndex index.
                    showSelectPopup(getString(R.string.setWds_pexlset), CaptureConfig.getResolutionIdx(),CaptureConfig.resolutionOptions, new lxSelItemView.Listener() {
                        @Override
                        public void onAction(lxSelItemView layout, lxSelItemView.Item item, lxSelItemView.Action action) {
                            if (action == lxSelItemView.Action.ItemClick) {
                                CaptureConfig.saveResolutionIdx(ActCtrl.this, item.uid);
                            }
                        }
                    });
                    break;
                }
                case 2:{//录像时长设置
                    // Passes the stored duration in milliseconds as the current selection; a click
                    // saves the item's value, for example 300000 for five minutes.
                    showSelectPopup(getString(R.string.setWds_rectset), CaptureConfig.getRecordTms(),CaptureConfig.recordTmsOptions, new lxSelItemView.Listener() {
                        @Override
                        public void onAction(lxSelItemView layout, lxSelItemView.Item item, lxSelItemView.Action action) {
                            if (action == lxSelItemView.Action.ItemClick) {
                                CaptureConfig.saveRecordTms(ActCtrl.this, item.uid);
                            }
                        }
                    });
                    break;
                }
                case 3:{//重启
                    // Returning here skips the dismiss below, so the menu stays open when the
                    // device is disconnected.
                    if (!isConnected()) return;
                    // A negative result shows no prompt. On success, the prompt's Ok button leads
                    // to the system Wi-Fi settings through onWifiPromptResult.
                    int ok = sdk.reboot();
                    if (ok >= 0) {
                        promptView.showDefault(getString(R.string.Tips), getString(R.string.rebootOkTip), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1, new lxPromitView.Listener() {
                            @Override
                            public void onShown(lxPromitView promit, TextView tip) {

                            }

                            @Override
                            public void onResult(lxPromitView promit, lxPromitView.Result action) {
                                onWifiPromptResult(promit, action);
                            }
                        });
                    }
                    break;
                }
            }

            // Every other path closes the menu after acting, including after opening another
            // popup.
            mainMenuPopup.dismiss();
        }
    };
    // Builds the settings menu as a square popup of four stacked rows and shows it beside the
    // button column. The popup is rebuilt on each call, and mainMenuPopup keeps the latest one so
    // centerItemListener can dismiss it.
    public final void showMainMenu() {
        if (ctrlLayout == null) return;

        FrameLayout bgView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window,null);

        FrameLayout menuView = ViewFactory.createContainer(this, bgView, 0);
        lxCenterItemView wifiItem = createCenterItem(menuView, 0, R.drawable.e_wifi_set, getString(R.string.setWds_wifiset), true);
        lxCenterItemView resolutionItem = createCenterItem(menuView, 1, R.drawable.e_imgsize_set, getString(R.string.setWds_pexlset), true);
        lxCenterItemView rectmsItem = createCenterItem(menuView, 2, R.drawable.e_recordts_set, getString(R.string.setWds_rectset), true);
        // The reboot row is created with enableCbk false, unlike the other three rows.
        lxCenterItemView rebootItem = createCenterItem(menuView, 3, R.drawable.e_reboot_set, getString(R.string.setWds_rbotset), false);

        PointF size = DeviceViewUtils.getUsableScreenSize(this);
        float screenWidth = size.x;
        float screenHeight = size.y;
        // Uses the same button size as layoutViews. Rows are 1.2 buttons tall and the window is
        // four rows wide, so the four rows exactly fill the square; at a height of 1080, rows are
        // 129.6 and the window is 518.4 on each side.
        float btnSize = screenHeight * 0.1f;
        float btnMax = 120;
        float btnMin = Math.min(screenHeight / 5f, btnMax);
        float finalItemHeight = Math.min(btnSize, btnMin);
        float padding = finalItemHeight * 0.5f;
        float spacing = (screenHeight - finalItemHeight * 5) / 6.0f;
        float item_height = finalItemHeight * 1.2f;
        float window_width = item_height * 4;

        DeviceViewUtils.setFrameLayoutFrame(0,0, window_width, window_width, menuView);
        DeviceViewUtils.setFrameLayoutFrame(0,0, window_width, item_height, wifiItem);
        DeviceViewUtils.setFrameLayoutFrame(0,0 + item_height, window_width, item_height, resolutionItem);
        DeviceViewUtils.setFrameLayoutFrame(0,0 + item_height*2, window_width, item_height, rectmsItem);
        DeviceViewUtils.setFrameLayoutFrame(0,0 + item_height*3, window_width, item_height, rebootItem);

        DeviceViewUtils.setRoundedBackground(0xFF5C5C5C, 0, 0, item_height *0.2f, menuView);

        int winWH = (int) window_width;
        mainMenuPopup = new PopupWindow(bgView,winWH,winWH);
        mainMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // 设置背景透明色
        mainMenuPopup.setFocusable(true);
        mainMenuPopup.setOutsideTouchable(true);
        mainMenuPopup.update();
        mainMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The horizontal offset puts the menu's right edge two button sizes from the screen's
        // right edge, half a button left of the column. The vertical offset lifts the popup by the
        // screen height and adds spacing; with an anchor filling the usable height, the menu's top
        // lines up with the settings button.
        int margin_X = (int) (screenWidth - window_width - finalItemHeight - padding*2);
        int margin_Y = (int) (0 - screenHeight + spacing);
        mainMenuPopup.showAsDropDown(ctrlLayout, margin_X, margin_Y);
    }
    //======================= 菜单设置 end =======================
    //======================= Wifi 设置 start =======================
    public PopupWindow mainMenuPopup = null;
    // Holds the latest Wi-Fi popup; refreshWifiInfo checks that it is showing before writing to
    // the inputs.
    public PopupWindow wifiPopup = null;
    // Handles every Wi-Fi popup control by its Integer tag: 0 is the close icon, 1 clears the
    // password and 2 applies the typed values. After a handled tag the popup is dismissed. Early
    // returns, for a lost connection or invalid input, leave it open so the user can retry or
    // correct the text.
    public final View.OnClickListener wifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();

            if (obj instanceof Integer) {
                int val = (Integer) obj;

                switch (val) {
                    case 1: {
                        if (!isConnected()) return;

                        // Sends "0" as the password, the same value an empty password field sends
                        // in case 2. On success, the prompt's Ok button reboots the device and
                        // then opens the system Wi-Fi settings.
                        int ok = sdk.setApPwd("0");
                        if (ok >= 0) {
                            promptView.showDefault(getString(R.string.Tips), getString(R.string.wifiCleanPwdOkTip), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), 0, new lxPromitView.Listener() {
                                @Override
                                public void onShown(lxPromitView promit, TextView tip) {

                                }

                                @Override
                                public void onResult(lxPromitView promit, lxPromitView.Result action) {
                                    if (lxPromitView.Result.Ok == action) {
                                        sdk.reboot();
                                    }

                                    onWifiPromptResult(promit, action);
                                }
                            });
                        }
                        break;
                    }

                    case 2: {
                        if (!isConnected()) return;

                        final String ssid = ssidInput.getText();
                        String password = pwdInput.getText();

                        // The SSID must be 1 to 30 characters long; an empty SSID also shows the
                        // 30-character message.
                        if (TextUtils.isEmpty(ssid)) {
                            DeviceViewUtils.showToast(ActCtrl.this, getString(R.string.nameLimitMax30Char));
                            return;
                        } else {
                            if (ssid.length() > 30) {
                                DeviceViewUtils.showToast(ActCtrl.this, getString(R.string.nameLimitMax30Char));
                                return;
                            }
                        }

                        // An empty password is allowed; otherwise it must be 8 to 30 characters,
                        // so 7 characters are rejected and 8 accepted.
                        if (!TextUtils.isEmpty(password)) {
                            if (password.length() < 8) {
                                DeviceViewUtils.showToast(ActCtrl.this, getString(R.string.pwdLimitMin8Char));
                                return;
                            }

                            if (password != null && password.length() > 30) {
                                DeviceViewUtils.showToast(ActCtrl.this, getString(R.string.pwdLimitMax30Char));
                                return;
                            }
                        }

                        // A negative result shows no prompt, but the popup is still dismissed
                        // below.
                        int ok = sdk.setApInfo(ssid, TextUtils.isEmpty(password) ? "0" : password);
                        if (ok >= 0) {
                            promptView.showDefault(getString(R.string.Tips), getString(R.string.wifiSetInFoOkTip), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), 0, new lxPromitView.Listener() {
                                @Override
                                public void onShown(lxPromitView promit, TextView tip) {

                                }

                                @Override
                                public void onResult(lxPromitView promit, lxPromitView.Result action) {
                                    if (lxPromitView.Result.Ok == action) {
                                        sdk.reboot();
                                    }

                                    onWifiPromptResult(promit, action);
                                }
                            });
                        }
                        break;
                    }
                }

                if (wifiPopup != null) wifiPopup.dismiss();
            }
        }
    };

    // Replaced each time showWifiConfig runs, so onInfo and refreshWifiInfo always write to the
    // newest popup's fields.
    public lxInputView ssidInput = null;
    public lxInputView pwdInput = null;

    public final lxInputView createInputView(ViewGroup group, lxInputView.InputType inputType, String text, String hint) {
        return lxInputView.create(this, group, inputType, text, hint);
    }

    // The Integer tag set here is the value wifiClickListener switches on.
    public final TextView createWifiButton(ViewGroup parent, Integer value, String text) {
        TextView btn = ViewFactory.createButton(this, parent, text, 0xFFFFFFFF, 0x80FFFFFF, 0, wifiClickListener);
        btn.setTag(value);
        return btn;
    }

    // Builds the Wi-Fi popup: a title row with a close icon, SSID and password inputs, and a
    // bottom bar split into clear and apply buttons, all sized from the screen height and centred
    // horizontally. The inputs start with the device's current values, or null when no info is
    // available.
    public final void showWifiConfig() {
        if (ctrlLayout == null) return;
        BaseController.WifiInfo inf = sdk.getCurrentPlayerInfo();
        String ssid = inf != null ? inf.ssid : null;
        String pwd = inf != null ? inf.password : null;

        FrameLayout bgView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window,null);//弹出窗口
        FrameLayout wifibgView = ViewFactory.createContainer(this, bgView, 0);//容器
        TextView title = ViewFactory.createTextView(this, wifibgView, getString(R.string.setWds_wifiset), 0xFFFFFFFF, 0, null);//标题
        ImageView closeImageView = lxImg.create(this, wifibgView, R.drawable.e_close_nor, R.drawable.e_close_sel, wifiClickListener);//关闭图标
        // Tag 0 matches no case in wifiClickListener, so tapping the icon only dismisses the
        // popup.
        closeImageView.setTag(0);
        ssidInput = createInputView(wifibgView, lxInputView.InputType.PASWVIS, ssid, getString(R.string.setWds_wifissidhint));
        pwdInput = createInputView(wifibgView, lxInputView.InputType.PASWVIS, pwd, getString(R.string.setWds_wifipwdhint));
        TextView cleanBtn = createWifiButton(wifibgView, 1, getString(R.string.setWds_cleanBtn));
        TextView okBtn = createWifiButton(wifibgView, 2, getString(R.string.setWds_OkBtn));
        FrameLayout lineV0 = ViewFactory.createContainer(this, wifibgView, 0xFF999999);
        FrameLayout lineV1 = ViewFactory.createContainer(this, wifibgView, 0xFF999999);

        PointF size = DeviceViewUtils.getUsableScreenSize(this);
        float screenWidth = size.x;
        float screenHeight = size.y;

        float btnSize = screenHeight * 0.1f;
        float btnMax = 120;
        float btnMin = Math.min(screenHeight / 5f, btnMax);
        float finalItemHeight = Math.min(btnSize, btnMin);
        float spacing = (screenHeight - finalItemHeight * 5) / 6.0f;

        // In units of one button height b, the window is 7b by 5b, the title row is 1b, each input
        // 1.1b, and the gap (3b - 2.2b) / 3 is about 0.27b. The SSID input therefore starts near
        // 1.27b and the password input at 2.53b, ending near 3.63b, clear of the bottom bar at 4b.
        float button_height = finalItemHeight * 1.2f;
        float title_height = button_height;
        float window_width = button_height*7;
        float window_height = button_height*5;
        float input_width = window_width *0.9f;
        float input_height = button_height*1.1f;
        float input_spacing = (title_height * 3 - input_height * 2) / 3.0f;
        float input_y = title_height + input_spacing;

        DeviceViewUtils.setFrameLayoutFrame(0,0, window_width, window_height, wifibgView);
        DeviceViewUtils.setFrameLayoutFrame(0,0, window_width, title_height, title);
        DeviceViewUtils.setFrameLayoutFrame(window_width - title_height,0, title_height, title_height, closeImageView);
        DeviceViewUtils.setFrameLayoutFrame((window_width - input_width)/2.0f,0 + input_y, input_width, input_height, ssidInput);
        DeviceViewUtils.setFrameLayoutFrame((window_width - input_width)/2.0f,0 + input_y*2, input_width, input_height, pwdInput);
        DeviceViewUtils.setFrameLayoutFrame(0,window_height - button_height, window_width, 1, lineV0);
        // One-pixel lines: a horizontal one across the top of the bottom bar, and a vertical one
        // at the centre, 70% of the bar's height and vertically centred, between the two buttons.
        DeviceViewUtils.setFrameLayoutFrame(window_width/2.0f,window_height - button_height + (button_height - button_height*0.7f)/2.0f, 1, button_height*0.7f, lineV1);
        DeviceViewUtils.setFrameLayoutFrame(0,window_height - button_height, window_width/2.0f, button_height, cleanBtn);
        DeviceViewUtils.setFrameLayoutFrame(0 + window_width/2.0f,window_height - button_height, window_width/2.0f, button_height, okBtn);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_height*0.4f);
        cleanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height*0.4f);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_height*0.4f);

        DeviceViewUtils.setRoundedBackground(0xFF5C5C5C, 0, 0, title_height*0.2f, wifibgView);

        int winW = (int) window_width;
        int winH = (int) window_height;
        wifiPopup = new PopupWindow(bgView,winW,winH);
        wifiPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // 设置背景透明色
        wifiPopup.setFocusable(true);
        wifiPopup.setOutsideTouchable(true);
        wifiPopup.update();
        wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Centred horizontally, with the same vertical offset as the menu, so its top sits at
        // spacing when the anchor fills the usable height.
        wifiPopup.showAsDropDown(ctrlLayout, ((int)(screenWidth - window_width)/2), (int)(0 - screenHeight + spacing));

    }

    // Every menu row shares centerItemListener and a grey bottom line; value becomes the itemIndex
    // the listener switches on.
    public final lxCenterItemView createCenterItem(ViewGroup parent, int value, int iconId, String text, boolean enableCbk) {
        lxCenterItemView itemView = lxCenterItemView.create(this, parent, value, iconId, text, 0xFFFFFFFF, 0x80FFFFFF,  false, false, enableCbk, centerItemListener);
        itemView.setBtmLineColor(0xFFAAAAAA);
        return itemView;
    }

    public PopupWindow selectPopup = null;
    // Shows a titled list popup at the menu's position, replacing any that is still showing, and
    // shows nothing for a null or empty list. Its height is one row per item plus a title row and
    // a small margin, capped at 80% of the screen height.
    public final void showSelectPopup(String title, int selidx, List<lxSelItemView.Item> items, lxSelItemView.Listener listener) {
        if (items == null || items.size() == 0) return;
        FrameLayout bgView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        lxSelItemView layout = lxSelItemView.create(this, bgView, title, selidx, items, listener);
        layout.setLayType(1);

        PointF screenSize = DeviceViewUtils.getUsableScreenSize(this);
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;

        float btnSize = screenHeight * 0.1f;
        float btnMax = 120;
        float btnMin = Math.min(screenHeight / 5f, btnMax);
        float finalItemHeight = Math.min(btnSize, btnMin);
        float padding = finalItemHeight * 0.5f;
        float spacing = (screenHeight - finalItemHeight * 5) / 6.0f;

        float item_height = finalItemHeight * 1.2f;
        float window_width = item_height * 4;
        float cnt_spacing = finalItemHeight * 0.2f;
        float item_cnt = items.size() + 1;//包括标题
        // At a height of 1080, rows are 129.6 and the margin is 21.6, so four options give 5 ×
        // 129.6 + 21.6 = 669.6, below the 864 cap. The cap takes over from six options onward.
        float window_height = Math.min(item_height * item_cnt + cnt_spacing, screenHeight * 0.8f);

        layout.setItemSizes(item_height, cnt_spacing);
        DeviceViewUtils.setFrameLayoutFrame(0,0, window_width, window_height, layout);
        DeviceViewUtils.setRoundedBackground(0x00000000, 0, 0, cnt_spacing, layout);

        // Only one selection popup is tracked, so a previous one still showing is closed first.
        if (selectPopup != null && selectPopup.isShowing()) selectPopup.dismiss();
        int winW = (int) window_width;
        int winH = (int) window_height;
        selectPopup = new PopupWindow(bgView,winW,winH);
        selectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // 设置背景透明色
        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);
        selectPopup.update();
        selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int margin_X = (int) (screenWidth - window_width - finalItemHeight - padding*2);
        int margin_Y = (int) (0 - screenHeight + spacing);
        selectPopup.showAsDropDown(ctrlLayout, margin_X, margin_Y);

    }

    //======================= Wifi 设置 end =======================
    public final void setPhotoMode(boolean photoMode) {
        // The flag alone decides which capture button shows. True hides the snapshot button, shows
        // the record button and sets the e_rec_on icons; false does the reverse with the e_pic_on
        // icons.
        modeBtn.reservedFlag = photoMode;

        if (photoMode) {
            modeBtn.setState(false, R.drawable.e_rec_on_nor, R.drawable.e_rec_on_sel);
        } else {
            modeBtn.setState(false, R.drawable.e_pic_on_nor, R.drawable.e_pic_on_sel);
        }

        snapshotBtn.setVisibility(photoMode ? View.GONE : View.VISIBLE);
        recordBtn.setVisibility(!photoMode ? View.GONE : View.VISIBLE);
    }

    // Stores status in reservedInt so the next tap continues from it, then picks the light icon.
    // For JR, statuses 1 to 3 select matching icons and anything else the 0 icon. For Lgc, status
    // 1 shows the 0 icon and every other status the 3 icon. Any other type shows the 0 icon.
    public final void updateLedBtnState(PlayerManager.DeviceType type, int status) {
        Log2.logFormatted("ActCtrl", "updateLedBtnState: %s  %d", type, status);
        lightBtn.reservedInt = status;
        if (type == PlayerManager.DeviceType.JR) {
            switch (status) {
                case 1:
                    lightBtn.setState(false, R.drawable.dengpao1_nor, R.drawable.dengpao1_sel);
                    break;
                case 2:
                    lightBtn.setState(false, R.drawable.dengpao2_nor, R.drawable.dengpao2_sel);
                    break;
                case 3:
                    lightBtn.setState(false, R.drawable.dengpao3_nor, R.drawable.dengpao3_sel);
                    break;
                default:
                    lightBtn.setState(false, R.drawable.dengpao0_nor, R.drawable.dengpao0_sel);
                    break;
            }
        } else if (type == PlayerManager.DeviceType.Lgc) {
            switch (status) {
                case 1:
                    lightBtn.setState(false, R.drawable.dengpao0_nor, R.drawable.dengpao0_sel);
                    break;
                default:
                    lightBtn.setState(false, R.drawable.dengpao3_nor, R.drawable.dengpao3_sel);
                    break;
            }
        } else {
            lightBtn.setState(false, R.drawable.dengpao0_nor, R.drawable.dengpao0_sel);
        }
    }

    // Flow devices cycle through four statuses and others through two, and the status is then sent
    // as the exposure ISO setting. Example: a flow device at 3 gets value 4, which wraps to 0; a
    // non-flow device at 1 gets 2, which also wraps to 0. The icon changes before the device
    // answers.
    public final void switchLed(int value) {
        int status = 0;
        if (sdk.isFlowDevice()) {
            status = value % 4;
            updateLedBtnState(PlayerManager.DeviceType.JR, status);
        } else {
            status = value % 2;
            updateLedBtnState(PlayerManager.DeviceType.Lgc, status);
        }

        sdk.setExposureIso(status);
    }

    // Stops any running recording before opening the file type screen.
    public final void openFileType() {
        setRecording(false);
        Intent intent = new Intent(ActCtrl.this, ActFTypeSel.class);

        startActivity(intent);
    }

    // Only Ok hides the prompt and opens the system Wi-Fi settings; any other result does nothing
    // here.
    public final void onWifiPromptResult(lxPromitView promit, lxPromitView.Result action) {
        if (action == lxPromitView.Result.Ok) {
            promit.hide();
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    // Formats the elapsed time as minutes and seconds; 125300 ms gives 125 seconds, shown as
    // 02:05. Minutes do not wrap, so 100 minutes show as 100:00.
    public final void updateRecordTimeText() {
        long seconds = eglView.getRecTimeMs()/1000;
        recordTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds/60, seconds%60));
    }

    // Starting can fail, so the button's selection takes startRecording's result instead of the
    // request; stopping always clears it.
    public final void setRecording(boolean recording) {
        if (recording) {
            recording = startRecording();
        } else {
            stopRecording();
        }

        recordBtn.setSel(recording);
    }

    // Returns true when a recording is running afterwards. Each failed check returns false, most
    // with a toast. If the recorder is already busy, it returns true without starting another
    // recording.
    public final boolean startRecording() {
        // On API 28 and lower, writing to shared storage needs WRITE_EXTERNAL_STORAGE. A missing
        // grant triggers a request and aborts this attempt, so the user must press again once it
        // is granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            storagePermitted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
            if (!storagePermitted) {
                return false;
            }
        }

        String msg = "startVideo: " + eglView.getRecState();
        if (!sdk.isConnected()) {
            DeviceViewUtils.showToast(this, getString(R.string.disConnectTip));
            return false;
        }

        if (!sdk.isPlaying()) {
            DeviceViewUtils.showToast(this, getString(R.string.enableFail));
            return false;
        }

        if (eglView.getRecState() == 0) {
            Point currentPoint = CaptureConfig.getCurrentPoint();
            if (currentPoint == null) return false;
            // The file name comes from the current time via FileListUtils.fileTimeFormat, and the
            // file goes under the Movies directory, which is created if needed.
            String storage = PathUtil.getDirectory(this, Environment.DIRECTORY_MOVIES);
            PathUtil.ensureDirectory(storage);
            String name = FileListUtils.fileTimeFormat.format(new Date());
            videoPath = new File(storage, name + ".mp4").getAbsolutePath();

            // Copied now so the timer thread applies the limit in force when this recording began.
            CaptureConfig.recordTmsInUse = CaptureConfig.getRecordTms();

            //随时获取画面来编码
            int ok = eglView.startARecord(currentPoint.x, currentPoint.y, null, videoPath, false, this);
            // Only -2 is treated as failure; any other return value goes ahead as started.
            if (ok == -2) return false;

            ////随时获取画面存图片
            float scaleV = 480f/Math.min(currentPoint.x, currentPoint.y);
            // Also saves one still, scaled so its shorter side is 480, next to the video as the
            // path plus ".pic". Example: 1280 by 720 scales by 0.667 to 853 by 480; 640 by 320
            // scales by 1.5 to 960 by 480.
            eglView.snapshot((int)(currentPoint.x * scaleV), (int)(currentPoint.y * scaleV), 1, videoPath + ".pic");

            // The label is reset before it is shown, because the timer thread's first refresh
            // comes only 330 ms later.
            recordTimeText.setText("00:00");
            recordTimeText.setVisibility(View.VISIBLE);
            lxApplication.playSound(2, 0);
            return  true;
        }
        return  true;
    }

    // Does nothing unless the recorder is active. Otherwise it hides the timer and stops
    // recording. On API 28 and lower it also broadcasts a media scan of the new file so the file
    // shows up in media listings; on API 29 and later no broadcast is sent.
    public final void stopRecording() {
        if (eglView.getRecState() != 0) {
            recordTimeText.setVisibility(View.GONE);
            eglView.stopRecord();
            if (!TextUtils.isEmpty(videoPath)) {
                lxApplication.playSound(3, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String msg = "录像 path:[>=29 " + MediaUriUtils.getContentUri(this, new File(videoPath), false) + "] " + videoPath;
                } else {
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + videoPath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared so that a later stop without a new recording skips the sound and the scan.
            videoPath = null;
        }
    }

    // Saves one still at the configured resolution to the Pictures directory, named "Picture" plus
    // a timestamp and ".jpg", after the same permission, connection and playback checks as
    // startRecording. The sound and toast follow the snapshot call without checking its outcome.
    public final void takePhoto() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            storagePermitted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
            if (!storagePermitted) {
                return;
            }
        }

        if (!sdk.isConnected()) {
            DeviceViewUtils.showToast(this, getString(R.string.disConnectTip));
            return;
        }

        if (!sdk.isPlaying()) {
            DeviceViewUtils.showToast(this, getString(R.string.enableFail));
            return;
        }

        String storage = PathUtil.getDirectory(this, Environment.DIRECTORY_PICTURES);
        PathUtil.ensureDirectory(storage);
        String name = "Picture" + FileListUtils.fileTimeFormat.format(new Date()) + ".jpg";
        String fullpath = new File(storage, name).getAbsolutePath();
        Point currentPoint = CaptureConfig.getCurrentPoint();
        if (currentPoint == null) return;

        eglView.snapshot(currentPoint.x, currentPoint.y, 1, fullpath);
        lxApplication.playSound(1, 0);
        Toast.makeText(this, getString(R.string.photoFinish), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHostEvent(SdkHost host) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // Re-registers this activity as the manager's state, frame and callback listener and as the
    // view's gesture callback, since onPause removed them, then resyncs the light icon from the
    // device settings.
    @Override
    public void onResume() {
        super.onResume();
        sdk.onActivityStart(this);

        sdk.stateListener = this;
        sdk.frameListener = this;
        sdk.callback = this;
        eglView.mGestureCbk = this;

        updateLedBtnState(sdk.getDeviceType(), sdk.getCurrentPlayerSettings().expIso);

        // Resumes playback when still connected; otherwise the view is reset to the grey
        // background with no rotation, so no old frame is left on screen.
        if (sdk.isConnected()) sdk.play();

        if (!sdk.isConnected() && eglView != null) {
            eglView.set(0xFF333333);
            eglView.setRotate(0);
            eglView.requestRender();
        }
    }

    // Every resource lookup of this activity goes through the context returned by LocaleUtils.
    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(LocaleUtils.wrapContext(baseContext));
    }

    // Stops the manager's lifecycle, detaches every listener set in onResume, ends recording
    // through the manager and stops playback, all before the superclass call, so no callbacks
    // reach a paused activity.
    @Override
    public void onPause() {
        sdk.onActivityStop(this);
        sdk.stateListener = null;
        sdk.frameListener = null;
        sdk.callback = null;
        eglView.mGestureCbk = null;
        sdk.setRecording(false);
        sdk.stop();
        
        super.onPause();
    }

    // Positions are computed in absolute sizes, so every configuration change needs a fresh
    // layout.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViews();
    }

    // Clearing the flag ends the polling thread on its next pass.
    @Override
    public void onDestroy() {
        threadRunning = false;
        super.onDestroy();
    }
}
