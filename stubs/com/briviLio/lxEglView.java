/*
 * Stand-in for com.briviLio.lxEglView, the camera maker's native EGL view (a renderer backed by its
 * own native library). This plain View does the same job with a Canvas: it shows the latest frame
 * it is given (or a solid colour when there is none) with the rotation, zoom limits and render rate
 * the app sets, reports pinches and taps to mGestureCbk, writes snapshots as JPEG files and records
 * the frames it shows.
 *
 * Recording file format (read back by the lxAVPlayer stand-in): a plain file of frames, each one
 * an 8-byte big-endian time in ms since the recording started, a 4-byte big-endian length, then
 * that many bytes of JPEG.
 */
package com.briviLio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class lxEglView extends View {

    public interface GestureCbk {
        // scale is the new zoom in percent (1.0 = 100).
        void lxEglViewScaleChangeCbk(lxEglView view, int scale);

        // count is the number of taps.
        void lxEglViewTouchEvenCbk(lxEglView view, int count);
    }

    public interface SnapshotCbk {
        void onSnapshotCbk(int code, int msg, int w, int h, int stride, int format, int[] buffer, String path);
    }

    public enum ContentMode {
        AspectFit,
    }

    public GestureCbk mGestureCbk = null;
    /** When true every set() renders at once; otherwise a frame shows on requestRender(). */
    public boolean bAutoRander = false;

    private final Object lock = new Object();
    private Bitmap frame = null;
    private int color = 0xFF000000;
    private int rotate = 0;
    /** null stretches the frame over the view; AspectFit keeps its proportions. */
    private ContentMode contentMode = null;
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float scale = 1.0f;
    private int fps = 0;
    private long lastRenderMs = 0;
    private boolean renderPending = false;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private volatile int recState = 0;
    private long recStartMs = 0;
    private int recW = 0;
    private int recH = 0;
    private String recPath = null;
    private DataOutputStream recOut = null;
    private SnapshotCbk recCbk = null;
    private boolean recFailed = false;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public lxEglView(Context context) {
        this(context, null);
    }

    public lxEglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                if (next != scale) {
                    scale = next;
                    invalidate();
                    if (mGestureCbk != null)
                        mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, Math.round(scale * 100));
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mGestureCbk != null)
                    mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 1);
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- display settings

    public void setLimtScale(float min, float max) {
        minScale = min;
        maxScale = Math.max(min, max);
        scale = Math.max(minScale, Math.min(maxScale, scale));
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setRanderFps(int fps) {
        this.fps = fps;
    }

    public void setRotate(int degrees) {
        synchronized (lock) {
            rotate = degrees;
        }
        postInvalidate();
    }

    public void setContentMode(ContentMode mode) {
        contentMode = mode;
        postInvalidate();
    }

    // ---------------------------------------------------------------- frames

    // A solid colour, shown while there is no frame: the current frame is dropped.
    public void set(int color) {
        synchronized (lock) {
            this.color = color;
            frame = null;
        }
        shown();
    }

    public void set(Bitmap bmp) {
        if (bmp == null) return;
        synchronized (lock) {
            frame = bmp;
        }
        shown();
    }

    // Raw pixels, w*h of them: 4 bytes each (R, G, B, A) or 3 bytes each (R, G, B).
    public void set(byte[] data, int w, int h) {
        if (data == null || w <= 0 || h <= 0) return;
        int bpp = data.length / (w * h);
        if (bpp < 3) return;
        int[] px = new int[w * h];
        for (int i = 0, o = 0; i < px.length; i++, o += bpp) {
            int a = bpp >= 4 ? (data[o + 3] & 0xFF) : 0xFF;
            px[i] = (a << 24) | ((data[o] & 0xFF) << 16) | ((data[o + 1] & 0xFF) << 8) | (data[o + 2] & 0xFF);
        }
        set(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
    }

    // format 2: NV12, a w*h Y plane followed by interleaved U,V at half resolution.
    public void set(byte[] data, int w, int h, int format) {
        if (format != 2) {
            set(data, w, h);
            return;
        }
        if (data == null || w <= 0 || h <= 0 || data.length < w * h + (w * h) / 2) return;
        int[] px = new int[w * h];
        int uv0 = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int yy = (data[y * w + x] & 0xFF) - 16;
                int uv = uv0 + (y >> 1) * w + (x & ~1);
                int u = (data[uv] & 0xFF) - 128;
                int v = (data[uv + 1] & 0xFF) - 128;
                if (yy < 0) yy = 0;
                int r = (1192 * yy + 1634 * v) >> 10;
                int g = (1192 * yy - 833 * v - 400 * u) >> 10;
                int b = (1192 * yy + 2066 * u) >> 10;
                px[y * w + x] = 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        set(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    // What a new frame or colour leads to: recorded while recording, drawn when auto-rendering.
    private void shown() {
        if (recState == 2) {
            synchronized (lock) {
                writeRecordFrame();
            }
        }
        if (bAutoRander) requestRender();
    }

    // Draws the current frame, at most fps times a second when a render rate is set.
    public void requestRender() {
        long now = SystemClock.uptimeMillis();
        long gap = fps > 0 ? 1000 / fps : 0;
        synchronized (lock) {
            if (renderPending) return;
            long wait = lastRenderMs + gap - now;
            if (wait > 0) {
                renderPending = true;
                postInvalidateDelayed(wait);
            } else {
                lastRenderMs = now;
                postInvalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bmp;
        int rot;
        synchronized (lock) {
            bmp = frame;
            rot = rotate;
            renderPending = false;
            lastRenderMs = SystemClock.uptimeMillis();
        }
        if (bmp == null) {
            canvas.drawColor(color);
            return;
        }
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(bmp, frameMatrix(bmp, rot, getWidth(), getHeight(), contentMode == ContentMode.AspectFit, scale), paint);
    }

    // Maps the frame, turned by rot degrees, onto a w x h area (fitted or stretched), zoomed about
    // the centre.
    private static Matrix frameMatrix(Bitmap bmp, int rot, float w, float h, boolean fit, float zoom) {
        boolean swap = (Math.abs(rot) / 90) % 2 == 1;
        float fw = swap ? bmp.getHeight() : bmp.getWidth();
        float fh = swap ? bmp.getWidth() : bmp.getHeight();
        float sx = w / fw;
        float sy = h / fh;
        if (fit) sx = sy = Math.min(sx, sy);
        Matrix m = new Matrix();
        m.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
        m.postRotate(rot);
        m.postScale(sx * zoom, sy * zoom);
        m.postTranslate(w / 2f, h / 2f);
        return m;
    }

    // The frame on show as a w x h bitmap, or null when there is none.
    private Bitmap shownFrame(int w, int h) {
        if (frame == null || w <= 0 || h <= 0) return null;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(frame, frameMatrix(frame, rotate, w, h, false, 1.0f), paint);
        return out;
    }

    // ---------------------------------------------------------------- gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            tapDetector.onTouchEvent(event);
        return true;
    }

    // ---------------------------------------------------------------- capture

    /**
     * Writes the frame on show, scaled to w x h, as a JPEG file at path. Returns 0, -1 when no
     * frame is shown, -2 when the file can't be written.
     */
    public int snapshot(int w, int h, int type, String path) {
        Bitmap bmp;
        synchronized (lock) {
            bmp = shownFrame(w, h);
        }
        if (bmp == null) return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return -2;
        }
        return 0;
    }

    /**
     * Starts recording the frames shown from now on, scaled to w x h, into the file at path.
     * Returns 0, -1 when already recording, -2 when the file can't be written. cbk hears
     * onSnapshotCbk(0 or -2, 0, w, h, 0, 0, null, path) once the file is finished.
     */
    public int startARecord(int w, int h, String extra, String path, boolean audio, SnapshotCbk cbk) {
        synchronized (lock) {
            if (recState != 0) return -1;
            try {
                recOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            } catch (IOException e) {
                return -2;
            }
            recW = w;
            recH = h;
            recPath = path;
            recCbk = cbk;
            recFailed = false;
            recStartMs = SystemClock.uptimeMillis();
            recState = 2;
            writeRecordFrame();
        }
        return 0;
    }

    public int stopRecord() {
        SnapshotCbk cbk;
        int code = 0;
        synchronized (lock) {
            if (recState == 0) return -1;
            recState = 0;
            try {
                recOut.close();
            } catch (IOException e) {
                recFailed = true;
            }
            if (recFailed) code = -2;
            recOut = null;
            cbk = recCbk;
            recCbk = null;
        }
        if (cbk != null) cbk.onSnapshotCbk(code, 0, recW, recH, 0, 0, null, recPath);
        return code;
    }

    public int getRecState() {
        return recState;
    }

    public long getRecTimeMs() {
        return recState == 2 ? SystemClock.uptimeMillis() - recStartMs : 0;
    }

    // Called with lock held.
    private void writeRecordFrame() {
        Bitmap bmp = shownFrame(recW, recH);
        if (bmp == null || recOut == null) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        try {
            recOut.writeLong(SystemClock.uptimeMillis() - recStartMs);
            recOut.writeInt(jpeg.size());
            jpeg.writeTo(recOut);
        } catch (IOException e) {
            recFailed = true;
        }
    }
}
