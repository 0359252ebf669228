/*
 * Stand-in for com.briviLio.lxAVPlayer, the camera maker's native file player, which is not to be
 * had. It plays back the recordings the lxEglView stand-in writes: a plain file of frames, each an
 * 8-byte big-endian time in ms since the recording started, a 4-byte big-endian length, then that
 * many bytes of JPEG. Frames go to the interface on the main looper at their recorded times, as
 * stream type 0 (JPEG) with the picture's size. Only what ActPlayer calls is here.
 */
package com.briviLio;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class lxAVPlayer {

    public enum Ste {
        Stop,
        Start,
        Error,
    }

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lxAVPlayer sender, Ste state);

        /** type 0: data is JPEG (the only type this stand-in sends). */
        void lgAVPlayerStreamCallback(lxAVPlayer sender, long ts, byte[] data, int type, int width, int height);

        /** The recordings here carry no tail data, so this is never called. */
        void lgAVPlayerTailDataCbk(lxAVPlayer sender, byte[] data);
    }

    public AVPlayerInterface Interface = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Ste state = Ste.Stop;
    private RandomAccessFile file = null;
    private final List<Long> times = new ArrayList<>();
    private final List<Long> offsets = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    private long duration = 0;
    // index of the next frame to send
    private int next = 0;
    // while running the play position is uptime - clockBase; while paused it is position
    private boolean running = false;
    private long clockBase = 0;
    private long position = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            sendNextFrame();
        }
    };

    public lxAVPlayer(Context context) {
    }

    /**
     * Opens the recording at path and starts playing it from the beginning. ActPlayer passes
     * false and -1 for the first two arguments; this stand-in reads neither. Returns 0, or -1
     * when the file is missing or cannot be read, -2 when it holds no frame.
     */
    public int StartPlay(boolean arg0, int arg1, String path) {
        handler.removeCallbacks(tick);
        running = false;
        closeFile();
        state = Ste.Stop;
        times.clear();
        offsets.clear();
        lengths.clear();
        duration = 0;
        next = 0;
        position = 0;

        try {
            file = new RandomAccessFile(path, "r");
            long len = file.length();
            long off = 0;
            while (off + 12 <= len) {
                file.seek(off);
                long t = file.readLong();
                int n = file.readInt();
                // a cut-off or foreign tail ends the recording
                if (t < 0 || n < 2 || off + 12 + n > len || file.read() != 0xFF || file.read() != 0xD8) {
                    break;
                }
                duration = Math.max(duration, t);
                times.add(duration);
                offsets.add(off + 12);
                lengths.add(n);
                off += 12 + n;
            }
        } catch (Exception e) {
            closeFile();
            return -1;
        }
        if (times.isEmpty()) {
            closeFile();
            return -2;
        }

        state = Ste.Start;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == Ste.Start && Interface != null) {
                    Interface.lgAVPlayerSateCallback(lxAVPlayer.this, Ste.Start);
                }
            }
        });
        running = true;
        clockBase = SystemClock.uptimeMillis();
        schedule();
        return 0;
    }

    public Ste PlayState() {
        return state;
    }

    public long GetCurTimeMs() {
        if (running) {
            return Math.max(0, Math.min(SystemClock.uptimeMillis() - clockBase, duration));
        }
        return position;
    }

    public long GetDurTimeMs() {
        return duration;
    }

    /** Holds the position; the state stays Start. */
    public void PausePlay() {
        if (!running) {
            return;
        }
        position = GetCurTimeMs();
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Goes on from the held position. Does nothing unless a file is playing and paused. */
    public void ContinuePlay() {
        if (state != Ste.Start || running) {
            return;
        }
        running = true;
        clockBase = SystemClock.uptimeMillis() - position;
        schedule();
    }

    /**
     * Moves to ms (clamped to the recording). The frame showing at that time is sent again first,
     * at once when playing, else on ContinuePlay.
     */
    public void SeekTimeMs(long ms) {
        if (state != Ste.Start) {
            return;
        }
        ms = Math.max(0, Math.min(ms, duration));
        int idx = 0;
        while (idx + 1 < times.size() && times.get(idx + 1) <= ms) {
            idx++;
        }
        next = idx;
        position = ms;
        if (running) {
            clockBase = SystemClock.uptimeMillis() - ms;
            schedule();
        }
    }

    /** Stops playing and closes the file; reports Stop unless already stopped. */
    public void StopPlay() {
        handler.removeCallbacks(tick);
        position = GetCurTimeMs();
        running = false;
        closeFile();
        if (state != Ste.Stop) {
            state = Ste.Stop;
            report(Ste.Stop);
        }
    }

    /** Stops without reporting and drops the interface and anything still queued. */
    public void lgAvRelease() {
        handler.removeCallbacksAndMessages(null);
        running = false;
        closeFile();
        state = Ste.Stop;
        Interface = null;
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (!running) {
            return;
        }
        long at = next < times.size() ? times.get(next) : duration;
        handler.postAtTime(tick, clockBase + at);
    }

    private void sendNextFrame() {
        if (!running) {
            return;
        }
        if (next >= times.size()) {
            // past the last frame: the end of the recording
            position = duration;
            running = false;
            closeFile();
            state = Ste.Stop;
            report(Ste.Stop);
            return;
        }

        byte[] data = new byte[lengths.get(next)];
        try {
            file.seek(offsets.get(next));
            file.readFully(data);
        } catch (IOException e) {
            position = GetCurTimeMs();
            running = false;
            closeFile();
            state = Ste.Error;
            report(Ste.Error);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        long ts = times.get(next);
        next++;
        if (Interface != null) {
            Interface.lgAVPlayerStreamCallback(this, ts, data, 0, options.outWidth, options.outHeight);
        }
        // the callback may have paused or stopped the player
        schedule();
    }

    private void report(Ste ste) {
        if (Interface != null) {
            Interface.lgAVPlayerSateCallback(this, ste);
        }
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // nothing left to do
            }
            file = null;
        }
    }
}
