/*
 * Holds process-wide statics: two date formats, a current path, the application context, and a
 * SoundPool whose loaded sample ids are kept in soundIds by key. onCreate stores the context, sets
 * the locale, initializes PlayerManager and then loads the sounds, so playSound needs the
 * application to have been created.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.hti.cvscope.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import unnamed.LocaleUtils;
import unnamed.PlayerManager;

public class lxApplication extends Application {

    public static SimpleDateFormat fileNameDateFormat =
            new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String currentPath = null;
    public static HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    public static SoundPool soundPool;
    public static Context appContext = null;

    public static int playSound(int sound, int loop) {
        // A key missing from soundIds unboxes null and throws NullPointerException. loop goes to
        // SoundPool, where 0 plays once and -1 repeats until stopped; volume is full on both
        // channels, at priority 0 and normal rate.
        return soundPool.play(soundIds.get(sound), 1, 1, 0, loop, 1);
    }

    // sound keys: 1 take photo, 2 record start, 3 record stop
    public void loadSounds() {
        // API 21 and up use the builder with music-stream attributes; older devices use the
        // constructor on the system stream. Both allow 4 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(4);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
        }
        // SoundPool.load is asynchronous, so playing right after startup can be silent until
        // loading finishes.
        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(3, soundPool.load(this, R.raw.recode_stop, 1));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        LocaleUtils.setLocale(this, Locale.getDefault());

        PlayerManager.getInstance().init(this);

        loadSounds();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
