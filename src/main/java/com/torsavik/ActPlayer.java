/*
 * Plays the media path passed in the starting intent through lxAVPlayer, full-screen in landscape,
 * and draws each delivered frame into lxEglView. onCreate binds and lays out the views, then
 * starts playback 500 ms later; player callbacks report state changes and frames, which are
 * converted by type and rendered. A PlaybackTicker thread runs from onResume to onPause and posts
 * to uiHandler, which refreshes the time text and progress bar and hides the control bars after 4
 * s without interaction. The ticker's lastInteractionTime is the shared hide countdown: taps, play
 * toggles and showing the bars restart it, while dragging or hiding sets it to -1. Dragging the
 * lgTouchView pauses playback and seeks on release.
 */
package com.torsavik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hti.cvscope.R;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.renberio.camtechfpv.myview.lgTouchView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceViewUtils;
import unnamed.LocaleUtils;

/** @noinspection NullableProblems*/
public class ActPlayer extends AppCompatActivity implements lxAVPlayer.AVPlayerInterface, lxEglView.GestureCbk, View.OnClickListener, lgTouchView.ScaleListener
{

    /**
     * A fixed English locale keeps the digits ASCII whatever locale the app context is wrapped in.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    /**
     * Refreshed in onCreate and onConfigurationChanged and handed to layoutView each time.
     */
    public DisplayMetrics mDisplayMetrics = null;

    // 当前是否处于播放状态。
    public static boolean playing = true;

    /**
     * Created in onCreate and released and set to null in onDestroy; the delayed start checks for
     * null to detect this.
     */
    public lxAVPlayer avPlayer = null;

    public lxEglView eglView = null;
    public ProgressBar loadProgress = null;

    public FrameLayout topBar = null;
    public Button backButton = null;
    public TextView titleText = null;
    public Button photoButton = null;

    public FrameLayout stateView = null;
    public Button playButton = null;
    public lgTouchView touchView = null;
    public TextView timeText = null;
    public ProgressBar timeProgress = null;

    /**
     * Non-null only from onResume to onPause, because those call startPlaybackTicker and
     * stopPlaybackTicker.
     */
    public PlaybackTicker playbackTicker = null;

    /**
     * Must run after setContentView, because findViewById resolves against the inflated act_player
     * layout; the 0 to 1000 ranges set here hold until updateTime replaces them with the duration
     * in milliseconds.
     */
    public final void bindView() {
        eglView = findViewById(R.id.lxPlayerEglView);
        loadProgress = findViewById(R.id.lgPlayerLoadProgress);

        topBar = findViewById(R.id.lgPlayerTobBar);
        backButton = findViewById(R.id.lgPlayerBreakBtn);
        titleText = findViewById(R.id.lgPlayerTitle);
        photoButton = findViewById(R.id.lgPlayerPhotoBtn);

        stateView = findViewById(R.id.lgPlayerStateView);
        playButton = findViewById(R.id.lgPlayerPlayBtn);
        touchView = findViewById(R.id.lgPlayerTouchView);
        timeText = findViewById(R.id.lgPlayerTimeText);
        timeProgress = findViewById(R.id.lgPlayerTimeProgress);

        backButton.setOnClickListener(this);
        // 播放器不要拍照
        photoButton.setVisibility(View.GONE);

        // 初始进度：maxValue = 1000, minValue = 0, currentValue = 0
        playButton.setOnClickListener(this);
        touchView.maxValue = 1000;
        touchView.minValue = 0;
        touchView.currentValue = 0;

        timeProgress.setMax(1000);
        timeProgress.setProgress(0);

        // 设置播放界面的显示模式
        eglView.setContentMode(lxEglView.ContentMode.AspectFit);
    }

    /**
     * Every size is derived from the screen height, with the bar at 11% and the margin at 2.5%;
     * for 1920x1080 this gives barHeight 118.8 and xBorder 27, so the progress bar starts at x
     * 145.8 and is 1920 - 27 - 118.8 - 27 = 1747.2 wide.
     */
    public final void layoutView(DisplayMetrics displayMetrics){
        float x,y;
        float w,h;
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float xBorder = 0.025f * screenHeight;
        float barHeight = 0.11f * screenHeight;

        x = 0;
        y = 0;
        w = screenWidth;
        // The video view is made 10 px taller than the screen, so its bottom edge runs past the
        // display.
        h = screenHeight + 10;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w, h, eglView);

        // Centres the loading spinner as a square of bar height; with 1920x1080 it sits at (900.6,
        // 480.6).
        x = (screenWidth - barHeight) / 2;
        y = (screenHeight - barHeight) / 2;
        w = h = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, loadProgress);

        // 0.顶部栏
        x = 0;
        y = 0;
        w = screenWidth;
        h = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, topBar);

        // 1.顶部栏-返回键
        x = 0.5f * barHeight;
        y = 0;
        h = barHeight;
        w = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w, h, backButton);

        // 2.顶部栏-标题Title
        x = barHeight;
        y = 0;
        w = screenWidth - barHeight * 2;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, titleText);

        // 3.顶部栏-抓拍键
        x = screenWidth - barHeight;
        y = 0;
        w = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w, h, photoButton);

        // 底部状态栏
        x = 0;
        y = (screenHeight - barHeight);
        w = screenWidth;
        h = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, stateView);

        // 播放键
        x = xBorder / 2;
        y = 0;
        w = h = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w, h, playButton);

        // 进度条
        x = xBorder + barHeight;
        // The bar is one eighth of the bar height and centred vertically: (118.8 - 14.85) / 2
        // gives y 51.975.
        y = (barHeight - barHeight / 8) / 2;
        w = screenWidth - xBorder - barHeight - xBorder;
        h = barHeight / 8;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w, h, timeProgress);

        // 触摸条
        x = xBorder + barHeight;
        y = 0;
        w = screenWidth - xBorder - barHeight - xBorder;
        h = barHeight;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, touchView);

        // 时间文本
        x = 0;
        // The time text fills the lower half of the bar and spans the full width.
        y = barHeight / 2;
        w = screenWidth;
        h = barHeight / 2;
        DeviceViewUtils.setFrameLayoutFrame(x,y,w,h, timeText);

        // Both sizes are in raw pixels (COMPLEX_UNIT_PX) and scale with bar height.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight * 0.4f);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight / 2 * 0.6f);

    }

    // region 播放器工具函数

    /**
     * 播放时更新进度条，同时显示实际时间。
     * @param curTime 毫秒数
     * @param durTime 毫秒数
     */
    @SuppressWarnings("DefaultLocale")
    public final void updateTime(int curTime, int durTime){

        int seconds = curTime / 1000;
        int curSec = seconds % 60;
        // curMin holds total minutes and curSec the remaining seconds, and minutes never wrap into
        // hours: 3725000 ms gives 3725 s, so "62:05". Remainders under a second are dropped, so
        // 65999 ms shows as "01:05".
        int curMin = seconds / 60;
        //noinspection SpellCheckingInspection
        int durSeconds = durTime / 1000;
        // The duration is split the same way as the current time, into total minutes and remaining
        // seconds.
        int durSec =  durSeconds % 60;
        int durMin = durSeconds / 60;
        String t = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMin, curSec, durMin, durSec);
        timeText.setText(t);

        // Sets the touch range to milliseconds, so values dragged out of touchView can go straight
        // to SeekTimeMs.
        touchView.touchEnabled = true;
        touchView.maxValue = durTime;
        touchView.minValue = 0;
        touchView.currentValue = curTime;
        timeProgress.setMax(durTime);
        timeProgress.setProgress(curTime);
    }

    /**
     * Stops only when the player is not already in the Stop state.
     */
    public final void onStopPlay(){
        if(avPlayer != null && avPlayer.PlayState() != lxAVPlayer.Ste.Stop){
            avPlayer.StopPlay();
        }
    }

    /**
     * Expects avPlayer to exist, since it calls the player directly; updates the static flag, the
     * player and the button icon together, then restarts the hide countdown.
     */
    public final void setPlaying(boolean set){
        playing = set;
        if(playing){
            avPlayer.ContinuePlay();
            playButton.setBackgroundResource(R.drawable.horizontal_play);
        }
        else{
            avPlayer.PausePlay();
            playButton.setBackgroundResource(R.drawable.horizontal_stop);
        }

        if(playbackTicker != null){
            playbackTicker.lastInteractionTime = System.currentTimeMillis();
        }
    }
    // endregion 播放器工具函数

    // region Activity生命周期
    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wraps the context before super, so the activity's resources resolve through the context
        // from LocaleUtils.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent == null) return;

        // Only stores the new intent; the play path and title are read from the intent in onCreate
        // alone, so they are not reapplied here.
        setIntent(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen on during playback and lets the player show over the lock screen and
        // wake the display.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.act_player);
        DeviceViewUtils.setNavigationBarColor(this, Color.BLACK);

        // 重建时移除残留的Fragment
        if(savedInstanceState != null){

            // On recreation, removes every fragment the framework restored, in a single committed
            // transaction.
            FragmentManager fm = this.getSupportFragmentManager();
            List<Fragment> frgmList = fm.getFragments();

            if(frgmList != null){
                FragmentTransaction trans = fm.beginTransaction();
                for(Fragment frgm: frgmList){
                    trans.remove(frgm);
                }
                trans.commit();
            }
        }

        // 创建AVPlayer
        avPlayer = new lxAVPlayer(this);

        // Forces landscape following the sensor; layoutView is then run from the current display
        // metrics.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // bindView must come before layoutView, which sizes the fields it fills.
        bindView();
        mDisplayMetrics = getResources().getDisplayMetrics();
        layoutView(mDisplayMetrics);

        // 获取源Activity的Intent数据。

        Intent intent = getIntent();
        final String path = intent.getStringExtra("PlayPathKey");
        final String title = intent.getStringExtra("PlayTitleKey");
        titleText.setText(title);

        // 初始化界面
        timeText.setText("00:00/00:00");
        timeProgress.setProgress(0);
        touchView.currentValue = 0;
        // Sets the play icon and the static flag before playback has started.
        setPlaying(true);

        // 延时500毫秒后启动播放。
        Handler postHandler = new Handler();
        // 参数1 是执行逻辑，参数2是延时时间，单位是毫秒
        postHandler.postDelayed(new Runnable() {
            // StartPlay runs on the main thread, because the no-argument Handler uses the looper
            // of onCreate's thread.
            @SuppressWarnings("SpellCheckingInspection")
            @Override
            public void run() {
                // Left within the delay: onDestroy has already released the player.
                if (avPlayer == null) return;
                // 播放
                int ret = avPlayer.StartPlay(false, -1, path);
                // 检查播放结果
                if (ret < 0) {
                    // A negative result only shows a toast; playback is not retried.
                    DeviceViewUtils.showToast(ActPlayer.this, getString(R.string.ShowMsg_OpenFail));
                }
            }
        }, 500);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){

        // Lays the views out again from fresh metrics, because the screen size may have changed.
        mDisplayMetrics = getResources().getDisplayMetrics();
        layoutView(mDisplayMetrics);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        //映射数据处理事件，关联当前界面的处理函数。
        touchView.scaleListener = this;
        // Listeners are attached here and detached in onPause, so gesture and player callbacks
        // arrive only while the activity is in the foreground.
        eglView.mGestureCbk = this;

        if (avPlayer != null) {
            avPlayer.Interface = this;

            // 处于播放状态时恢复播放
            if(playing) {
                // onPause pauses without clearing playing, so the flag tells whether to resume
                // here.
                avPlayer.ContinuePlay();
            }
        }
        String infoMsg = "onResume:" +playing +"  state:"+ avPlayer.PlayState() ;
        // Creates a new ticker only if none is running.
        startPlaybackTicker();
    }

    @Override
    public void onPause() {

        // Stops the ticker first; messages already queued on uiHandler are still handled.
        stopPlaybackTicker();

        // 取消监听滑动条改变事件。
        touchView.scaleListener = null;
        // 取消对手势处理的监听。
        eglView.mGestureCbk = null;

        if(avPlayer != null){
            // Pauses without changing playing, so onResume can tell a user pause from a lifecycle
            // pause.
            avPlayer.PausePlay();
            avPlayer.Interface = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        if (avPlayer != null) {
            // Interface is cleared before StopPlay, so this activity no longer receives player
            // callbacks such as the Stop state while the player is torn down.
            avPlayer.Interface = null;
            avPlayer.StopPlay();
            avPlayer.lgAvRelease();
            avPlayer = null;
        }

        // 当前Activity销毁时，清楚推送队列中即将弹出的提示。
        DeviceViewUtils.cancelToast();
        super.onDestroy();
    }
    // endregion Activity生命周期

    // region 播放器回调

    /**
     * AVPlayer回调播放过程中的实时状态
     * @param sender AVPlayer
     * @param state 状态
     */
    @Override
    public void lgAVPlayerSateCallback(com.briviLio.lxAVPlayer sender, com.briviLio.lxAVPlayer.Ste state) {

        // Ignores callbacks that carry no sender.
        if (sender == null) return;

        switch (state){
            case Start:
                loadProgress.setVisibility(View.GONE);
                break;
            case Stop:
                // A Stop reported by the player, for example at the end of the stream, stops the
                // player and closes the screen.
                avPlayer.StopPlay();
                finish();
                break;
            case Error:
                DeviceViewUtils.showToast(this, getString(R.string.ShowMsg_OpenFail));
                break;
        }
    }

    /***
     * 播放串流时刷新Surface
     * @param sender AVPlayer
     * @param ts 时间戳
     * @param data 帧数据，可能为空
     * @param type
     *               0: data是JPEG数据，由BitmapFactory解码
     *               1: data是按宽高直接显示的图像数据
     *               2: data是NV12数据
     */
    @Override
    public void lgAVPlayerStreamCallback(com.briviLio.lxAVPlayer sender, long ts, byte[] data, int type, int width, int height) {

        if (eglView == null) return;
        // Frames with no data or a non-positive size are dropped before anything is drawn.
        if (data == null || width < 1 || height < 1) {
            return;
        }

        // The first valid frame also hides the spinner, as the Start state does.
        if (loadProgress.getVisibility() == View.VISIBLE) {
            loadProgress.setVisibility(View.GONE);
        }

        // Type 0 is decoded into a Bitmap here on the callback thread; types 1 and 2 pass the raw
        // bytes with their size, and type 2 is flagged as NV12.
        if (type == 0) {
            // 由java层从jpeg数据加载出bitmap。
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            eglView.set(bitmap);
        } else if (type == 1) {
            eglView.set(data, width, height);

        } else if (type == 2) {
            eglView.set(data, width, height, 2);
        }
        //更新一帧纹理
        eglView.requestRender();
    }

    /**
     * Tail data from the player is accepted and ignored.
     */
    @Override
    public void lgAVPlayerTailDataCbk(com.briviLio.lxAVPlayer sender, byte[] data) {

    }
    // endregion 播放器回调

    // region EglView 回调
    // 响应控件事件

    /**
     * TouchView滑动事件。更新进度和时间对应的UI，松手时跳转到目标位置并继续播放。
     */
    @Override
    public void onScaleChanged(float value, int flag) {
        /* flag是手势行为。
         *  1 - 开始拖动，暂停播放并停止自动隐藏计时。
         *  2 - 拖动中，只更新进度条和时间文本。
         *  3 - 松手，跳转到目标位置并继续播放。
         */
        switch (flag) {
            case 1:
                // Turns off auto-hide while dragging, so the bars cannot disappear mid-gesture.
                // setPlaying restarts the countdown, so it is switched off after it.
                setPlaying(false);
                playbackTicker.lastInteractionTime = -1;
                break;
            case 2: {
                // During a drag, value is the drag position in milliseconds, because updateTime
                // set the touch range to the duration.
                timeProgress.setProgress((int) value);
                updateTime((int) touchView.currentValue, (int) touchView.maxValue);
                break;
            }
            case 3: {

                // A release at or past the end seeks one second before it: with a max of 60000 the
                // seek goes to 59000, while a max of 1000 or less is kept as it is.
                if (touchView.currentValue >= touchView.maxValue) {
                    touchView.currentValue = (touchView.maxValue > 1000 ? (touchView.maxValue - 1000) : touchView.maxValue);
                }
                // Seeks in milliseconds, matching the range updateTime set.
                avPlayer.SeekTimeMs((long) touchView.currentValue);
                setPlaying(true);
                playbackTicker.lastInteractionTime = System.currentTimeMillis();
                break;
            }
        }
    }

    // 未使用，空实现。
    @Override
    public void lxEglViewScaleChangeCbk(lxEglView view, int scale) {

    }

    /***
     * 监听EglView的点击事件，单击时切换控制栏的可见性。
     * @param view lxEglView
     * @param count 触摸次数
     */
    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int count) {
        // Reacts only to single taps on this view; the top bar's visibility decides the toggle,
        // and the status bar follows it.
        if (count == 1 && eglView == view) {
            setControlsVisibility(topBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    /** @noinspection SpellCheckingInspection*/
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // 返回
            case R.id.lgPlayerBreakBtn: {
                // The back button stops the player before finishing, while system back only
                // finishes and leaves stopping to onDestroy.
                onStopPlay();
                finish();
                break;
            }

            // 播放/停止
            case R.id.lgPlayerPlayBtn: {
                setPlaying(!playing);
                break;
            }
        }
    }
    // endregion EglView 回调

    // region 系统回调

    /**
     * 返回键直接关闭播放界面。
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    // endregion 系统回调

    // region 自动隐藏Controller

    public final void stopPlaybackTicker() {
        // interrupt wakes the sleep so run returns at once, and the flag ends the loop if the
        // thread is between sleeps; clearing the field lets startPlaybackTicker create a fresh
        // thread.
        if (playbackTicker != null) {
            playbackTicker.stopRequested = true;
            playbackTicker.interrupt();
            playbackTicker = null;
        }
    }

    public final void startPlaybackTicker() {

        // 启动进度刷新与自动隐藏线程
        if (playbackTicker == null) {
            // A new thread is needed on each start, because a Thread that has run cannot be
            // started again.
            playbackTicker = new PlaybackTicker();
            playbackTicker.start();
        }
    }

    /**
     * 定时刷新播放进度，并在无操作超时后通知隐藏控制栏。
     */
    public class PlaybackTicker extends Thread {
        /**
         * 最近一次操作的时间，小于等于0时不计时。
         */
        public long lastInteractionTime = System.currentTimeMillis();
        /**
         * Set by stopPlaybackTicker on the main thread and checked once per loop pass.
         */
        public boolean stopRequested = false; // 作为跳出循环的标识符，检查停止更新的时机。

        // 上次刷新播放进度的时间。
        public long lastProgressTime = 0;

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // 每50ms检查一次。
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread without any further messages.
                    return;
                }
                // 刷新播放进度
                long currentTime = System.currentTimeMillis();
                // 每200ms刷新一次播放进度。
                if (currentTime - lastProgressTime > 200) {
                    // With 50 ms sleeps and a strict > 200 test, progress is posted about every
                    // 250 ms; the initial 0 makes the first pass post immediately.
                    lastProgressTime = currentTime;
                    uiHandler.sendEmptyMessage(MSG_UPDATE_PLAY_PROGRESS);
                }
                // A value of -1 means the countdown is suspended, while dragging or while the bars
                // are hidden.
                if (lastInteractionTime <= 0) {
                    // 未计时，跳过隐藏检查。
                    continue;
                }
                // If the clock is set back, the countdown restarts from now instead of waiting out
                // the gap.
                if (currentTime < lastInteractionTime) {
                    // 预防时间调整，记录时间比当前快。直接令其等于当前。

                    lastInteractionTime = currentTime;
                }

                // 超过4秒无操作, 设置为-1, 通知Activity隐藏。
                if (currentTime - lastInteractionTime > 4000) {
                    // Set to -1 before posting, so each countdown sends only one hide message.
                    lastInteractionTime = -1;
                    uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
                }
            }
        }

    }

    /**
     * 消息：自动隐藏控件，更新播放进度
     */
    public static final int MSG_HIDE_CONTROLLER = 1;
    /**
     * Message codes sent by the ticker thread and handled by uiHandler.
     */
    public static final int MSG_UPDATE_PLAY_PROGRESS = 3;
    /**
     * Showing the bars restarts the 4 s countdown, and hiding them suspends it with -1.
     */
    public final void setControlsVisibility(int visibility)
    {
        // 显示/隐藏顶部栏和底部状态栏。
        topBar.setVisibility(visibility);
        stateView.setVisibility(visibility);
        if (playbackTicker != null) {
            // 显示时开始计时，隐藏时停止计时。
            playbackTicker.lastInteractionTime = visibility == View.VISIBLE ? System.currentTimeMillis() : -1;
        }
    }

    /**
     * Bound to the main looper, so messages from the ticker thread update the views on the UI
     * thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_PLAY_PROGRESS: {
                    // 播放中时刷新进度和时间。
                    if(avPlayer.PlayState() == lxAVPlayer.Ste.Start) {
                        updateTime((int) avPlayer.GetCurTimeMs(), (int) avPlayer.GetDurTimeMs());
                    }

                    break;
                }
                case MSG_HIDE_CONTROLLER: {
                    // The hide message goes through setControlsVisibility, which also suspends the
                    // countdown until the bars are shown again.
                    setControlsVisibility(View.GONE);
                    break;
                }
            }

        }
    };

    //endregion 自动隐藏Controller
}
