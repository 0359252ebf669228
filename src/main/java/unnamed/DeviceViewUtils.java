/*
 * Wraps Android platform calls for device checks, view layout and backgrounds, toasts, media
 * sharing, storage and network queries, and size or time formatting. Brand-specific behaviour is
 * picked from Build.BRAND or Build.MANUFACTURER, and reflection reaches vendor or hidden classes;
 * every such path falls back to a stock result when it fails. The permission-screen openers fall
 * back to createAppSettingsIntent, hasNotch combines the notch checks, and the status-bar and
 * navigation-bar helpers chain lookups that end in a fixed or zero default. The only mutable
 * shared state is currentToast, which showToast and cancelToast use together, and timestampFormat,
 * one SimpleDateFormat that must not be used from several threads at once.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 设备/文件/安卓API/View
 *
 *  <P>
 *
 *      用途：设备/文件/安卓API/View相关功能封装类
 *
 */
public class DeviceViewUtils
{
    /**
     *  创建一个 用于 获取时间字符串的 SimpleDateFormat 对象(yyyy-MM-dd HH:mm:ss.SSS)
     */
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    //==============================================================================================================
    /**
     *  toast
     */
    public static Toast currentToast = null;

    //==============================================================================================================
    //  设备/文件/安卓API/View; 描述: START
    //--------------------------------------------------------------------------------------------------------------
    /**
     * 根据当前手机品牌跳转到 设置>应用>指定app权限及 相关权限管理界面
     */
    public static void openAppPermissionSettings(Context context)
    {
        // A null context returns without opening anything, and the caller gets no sign that
        // nothing was shown.
        if (context == null)
        {
            return;
        }
        // BRAND is lowercased before each comparison, so any capitalisation of the listed brand
        // strings matches. Any brand not listed goes straight to the stock app-details screen.
        String brand = Build.BRAND; // 手机品牌
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi"))
        {   //小米手机
            openMiuiPermissionEditor(context);
        }
        else if (TextUtils.equals(brand.toLowerCase(), "meizu"))
        {   //魅族手机
            openMeizuPermissionManager(context);
        }
        else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor"))
        {   //华为手机
            openHuaweiPermissionManager(context);
        }
        else
        {
            // The intent from createAppSettingsIntent carries FLAG_ACTIVITY_NEW_TASK, so this also
            // works from a non-Activity context.
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /**
     * 当前手机是否有华为刘海屏
     */
    public static boolean hasHuaweiNotch(Context context)
    {
        boolean result = false;
        try
        {
            // The vendor class is loaded through the app's class loader. On devices without it,
            // loadClass throws and the result stays false.
            ClassLoader classLoader = context.getClassLoader();
            Class clazz = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = clazz.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the receiver argument is ignored.
            // The cast unboxes the returned Boolean.
            result = (boolean) method.invoke(clazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Throwable throwable)
        {

        }
        return result;
    }

    /**
     * 当前手机是否有OPPO刘海屏
     */
    public static boolean hasOppoNotch(Context context)
    {
        // Returns true only when the package manager reports this exact feature string. On other
        // devices the feature is absent.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 当前手机是否有VIVO刘海屏
     */
    public static boolean hasFtFeatureNotch(Context context)
    {
        boolean ret = false;
        try
        {
            ClassLoader classLoader = context.getClassLoader();
            // Any failure here, from a missing class to a wrong return type, lands in the catch
            // and reports no notch.
            Class clazz = classLoader.loadClass("android.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", int.class);
            // The fixed flag argument is passed to the vendor method unchanged, and its boolean
            // result is returned as is.
            ret = (boolean) method.invoke(clazz, 0x00000020);
        }
        catch (Throwable e)
        {
            return false;
        }
        return ret;
    }

    /**
     * @return android.view.DisplayCutout 代表刘海屏(可能为null), 需要SDK>=28(Android P)
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        DisplayCutout displayCutout = null;//刘海屏(可能为null)
        // getRootWindowInsets returns null until the decor view is attached to a window. Calling
        // this too early therefore yields null even on screens with a cutout.
        View decorView = activity.getWindow().getDecorView();
        // DisplayCutout exists only from API 28, so older devices always get null.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                displayCutout = insets.getDisplayCutout();
            }
        }
        return displayCutout;
    }

    /**
     * 获取是否最小化底部导航栏
     */
    public static boolean isNavigationBarMinimized(Context context)
    {
        // The key comes from getNavigationBarSettingKey and depends on the brand. A missing
        // setting reads as the default 0, which means not minimized.
        return Settings.Global.getInt(context.getContentResolver(), getNavigationBarSettingKey(), 0) != 0;
    }

    /**
     * 当前线程是否是主线程
     */
    public static boolean isMainThread()
    {
        // myLooper is null on a thread that never prepared a Looper, so such threads also report
        // false.
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * 通过 硬件检测 检查当前手机是否有Notch（刘海屏）
     */
    public static boolean hasNotch(Activity activity)
    {
        // ro.miui.notch: 1表示有刘海屏, 0表示没有刘海屏
        return getSystemPropertyInt("ro.miui.notch", activity) == 1 || hasHuaweiNotch(activity) ||
                hasOppoNotch(activity) || hasFtFeatureNotch(activity) || (getDisplayCutout(activity) != null);
    }

    /**
     * 根据 屏幕尺寸 来 判断手机尺寸 是否为大屏
     */
    public static boolean isLargeScreen(Context context)
    {
        // SCREENLAYOUT_SIZE_MASK isolates the size bits. The size constants rise from small to
        // xlarge, so >= LARGE counts both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether the current configuration is landscape
     */
    public static boolean isLandscape(Context context)
    {
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations report false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Compares the primary external storage state with MEDIA_MOUNTED, so a read-only mount reports
     * false.
     */
    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否是小米系统
     */
    public static boolean isXiaomiDevice()
    {
        // Matches MANUFACTURER with exact case, unlike openAppPermissionSettings, which lowercases
        // BRAND. getSystemPropertyInt gates its reflection on this check.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 取消当前显示的Toast
     */
    public static void cancelToast()
    {
        // Clearing the field after cancel tells showToast that nothing is left to cancel.
        if (currentToast != null)
        {
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * 返回指定byte数组的 字符串的形式，包括 hex 和 dec 格式，描述
     *  用于 一些 调试日志中(打印发送出的或 收到的 底层数据)
     */
    public static String bytesToDisplayString(String title, boolean hex, byte[] bytes, int maxPrint)
    {
        // The output is capped twice, by the caller's maxPrint and by this fixed 100, and the
        // smaller cap wins.
        int maxPrintFull = 100; /* 最多打印100个字节 */
        // A null array or a non-positive maxPrint gives an empty string rather than an empty
        // bracket.
        if (bytes == null || maxPrint <= 0)
        {
            return "";
        }

        String str = "";
        int min = Math.min(bytes.length, maxPrint);
        // Example: 150 bytes with maxPrint 120 give min 120 and max 100. The header reads
        // [100/150], and a trailing note reports 20 bytes not shown. Bytes beyond maxPrint never
        // appear in that note.
        int max = Math.min(maxPrintFull, min);

        str = "[" + max + "/" + bytes.length + "] " + (hex ? "HEX" : "DEC") + "->{ ";
        for (int i = 0; i < max; i++)
        {
            if (hex)
            {
                // %02x prints a byte as its unsigned two-digit form, so -1 appears as ff.
                str += String.format(Locale.ENGLISH, "%02x ", bytes[i]);
            }
            else
            {
                // %-3d prints the signed value (-128 to 127) left-aligned in three columns.
                str += String.format(Locale.ENGLISH, "%-3d ", bytes[i]);
            }
        }

        // Only the fixed cap of 100 can make max smaller than min. A cut by maxPrint alone adds no
        // note.
        if (max < min)
        {
            str += " ...(还有" + (min - max) + "个字节没显示) ";
        }
        str += "}";

        return str;
    }

    /**
     * 弹出默认Toast(消失时间：Toast.LENGTH_SHORT)
     */
    public static void showToast(Context context, String text)
    {
        // Null or empty text is ignored, so no blank toast is shown.
        if (context == null || text == null || text.equals(""))
        {
            return;
        }

        // Any toast still tracked is cancelled first, so rapid calls replace the message instead
        // of queueing several toasts.
        if (currentToast != null)
        {
            currentToast.cancel();
            currentToast = null;
        }

        // The new toast is kept in currentToast so that a later showToast or cancelToast can
        // dismiss it.
        currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    /**
     * 在 FrameLayout 或 LinearLayout 的动态 addView() 中， 设置生成的View 的 margins
     */
    public static void setViewFrameWithMargins(float left, float top, float width, float height, View view)
    {
        if (view == null)
        {
            return;
        }

        // Existing params are edited in place and keep their type, so the parent still receives
        // the params class it expects.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        
        if (layoutParams == null)
        {
            // With no params yet, FrameLayout params are created. These are MarginLayoutParams, so
            // the branch below applies.
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        }

        // The int casts truncate toward zero, so 10.9 becomes 10. The right and bottom margins are
        // always reset to 0.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams)layoutParams).width = (int) width;
            ((ViewGroup.MarginLayoutParams)layoutParams).height = (int) height;
            ((ViewGroup.MarginLayoutParams)layoutParams).setMargins((int) left, (int) top, 0, 0);
        }
        else
        {
            // Params that carry no margins leave the view completely unchanged, including its
            // size.
            return;
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置底部导航栏颜色
     */
    public static void setNavigationBarColor(Activity activity, int color)
    {
        // Below API 21 the call is skipped, because Window.setNavigationBarColor does not exist
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * 设置 自带圆角和边框的 矩形背景
     */
    public static void setRoundedBackground(int color, int frameWidth, int frameColor, float radius, View view)
    {
        if (view == null)
        {
            return;
        }

        // A new drawable is built on every call, so views never share one drawable's mutable
        // state.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // frameWidth and radius are in pixels, not dp.
        drawable.setStroke(frameWidth, frameColor);
        view.setBackground(drawable);
    }

    /**
     * 在 FrameLayout 或 LinearLayout 的动态 addView() 中，设置生成的View的尺寸
     */
    public static void setViewSize(float width, float height, View view)
    {
        if (view == null)
        {
            return;
        }

        // Follows the same rules as setViewFrameWithMargins, except that existing margins are left
        // untouched.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams == null)
        {
            layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        }

        if (layoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams)layoutParams).width = (int) width;
            ((ViewGroup.MarginLayoutParams)layoutParams).height = (int) height;
        }
        else
        {
            // Non-margin params cause an early return, and the view's size stays as it was.
            return;
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置 TextView 在不同状态下的文字颜色
     */
    public static void setTextColorState(Context context, TextView textView, int normalColor, int pressedColor)
    {
        if (context == null || textView == null)
        {
            return;
        }
        // Colors pair with the state sets below by index. Pressed and enabled gets pressedColor; every
        // other case gets normalColor. ColorStateList also takes the first matching set, so the empty
        // set must stay last.
        int textColors[] = new int[]{pressedColor, normalColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};

        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};

        ColorStateList colorList = new ColorStateList(states, textColors);
        textView.setTextColor(colorList);
    }

    /**
     * 设置 AbsListView 子View的尺寸
     */
    public static void setAbsListViewSize(float left, float top, float width, float height, View view)
    {
        if (view == null)
        {
            return;
        }

        // Any previous params are replaced with AbsListView.LayoutParams, the type that a list's
        // item views carry.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) width, (int) height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置 控件在不同状态下的 背景
     */
    public static void setStateBackground(Context context, View view, int defaultDrawable, int downDrawable)
    {
        // A zero id means no resource, so if either id is 0 the background stays as it was.
        if (context == null || view == null || defaultDrawable == 0 || downDrawable == 0)
        {
            return;
        }

        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable normalDrawable = null;
        Drawable pressedDrawable = null;

        // A negative id leaves the matching drawable null.
        if (defaultDrawable >= 0)
        {
            normalDrawable = context.getResources().getDrawable(defaultDrawable);
        }
        if (downDrawable >= 0)
        {
            pressedDrawable = context.getResources().getDrawable(downDrawable);
        }

        // States are matched in order and the first match wins. Pressed-and-enabled must therefore
        // come before enabled alone, and the empty set, which matches anything, must come last.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateDrawable.addState(new int[]{}, normalDrawable);
        view.setBackground(stateDrawable);
    }

    /**
     * 在 FrameLayout 的动态 addView() 中， 设置生成的View的 尺寸
     */
    public static void setFrameLayoutFrame(float left, float top, float width, float height, View view)
    {
        if (view == null)
        {
            return;
        }

        // Unlike setViewFrameWithMargins, this discards any existing params and replaces them with
        // new FrameLayout params. The view must therefore sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        layoutParams.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 启动一个新的 Activity(附带Bundle)，其类名由参数提供
     */
    public static void startActivityWithExtras(Activity activity, Class<?> activityClass, Bundle extras, int requestCode)
    {
        if (activityClass == null || activity == null)
        {
            return;
        }

        Intent intent = new Intent();
        // setClass with the calling activity makes the intent explicit for a component in this
        // app.
        intent.setClass(activity, activityClass);
        // With CLEAR_TOP and SINGLE_TOP, if the target already runs in the task, the activities
        // above it are finished and that instance receives onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        // requestCode is passed on unchanged. A negative value starts the activity without
        // expecting a result.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     *  计算TextView的内容 的像素长度（宽度）
     */
    public static float measureTextWidth(TextView textView)
    {
        if (textView == null)
        {
            return 0;
        }

        // The width uses the paint's current text size and typeface and treats the text as a
        // single line, ignoring wrapping, padding and compound drawables.
        TextPaint paint = textView.getPaint();
        //得到使用该paint写上text的时候,像素为多少
        return paint.measureText(textView.getText().toString());
    }

    /** 把bitmap对象保存为JPEG图片
     */
    public static void saveBitmapAsJpeg(Bitmap img, String targetFile)
    {
        if (img == null || targetFile == null)
        {
            return;
        }

        // Any existing file is removed first. The parent directory is not created, so it must
        // already exist or opening the stream fails.
        File file = new File(targetFile);
        if (file.exists())
        {
            file.delete();
        }

        try (FileOutputStream fout = new FileOutputStream(file))
        {
            // Quality 100 is the highest JPEG quality setting.
            img.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
        }
        catch (Exception e)
        {
            // Failures are only printed. The caller gets no result and may be left with no file.
            e.printStackTrace();
        }
    }

    /**
     * 创建/分享一张或多张图片Intent,进入系统分享界面 (在已有 本地图片 基础上，分享，比如 分享截图/视频)
     * @return 0:success -1:params error -2:uri==null
     */
    public static int shareImages(Activity activity, List<String> shareList, String shareTitle, int debug)
    {
        Uri uri = null;

        // An empty list passes this check and later returns -2, because no uri gets collected.
        if (activity == null || shareList == null)
        {
            return -1;
        }

        Intent intent = new Intent();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (String picPath : shareList)
        {
            int type = 1;
            // Before API 24, a media-store content uri is looked up, trying the external volume
            // first and then the internal one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)//SDK<24
            {
                uri = getImageContentUri(activity, picPath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null)
                {
                    uri = getImageContentUri(activity, picPath, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
                else
                {
                    type = 0;
                }
            }
            else// SDK>=24
            {
                type = 2;
                File capturePhotoFile = new File(picPath);
                // On API 24+, FileProvider builds a content uri for the file. The authority
                // packageName + ".fileprovider" must match a provider declared in the manifest,
                // and getUriForFile throws for paths outside its configured roots.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", capturePhotoFile);
            }

            // Paths that yield no uri are skipped instead of failing the whole share.
            if (uri == null)
            {
                continue;
            }

            uriList.add(uri);
        }

        // Example: three paths, one of which has no media-store entry and cannot be inserted,
        // yield two uris and an ACTION_SEND_MULTIPLE chooser.
        if (uriList.size() == 0)
        {
            return -2;
        }
        else if (uriList.size() == 1)
        {   //分享单张图
            intent.setAction(Intent.ACTION_SEND);// 设置分享行为  ACTION_SEND
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grant flags let the receiving app read the content uris without holding storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));               // 添加分享内容
            activity.startActivity(Intent.createChooser(intent, shareTitle));

        }
        else  //分享多张图
        {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            activity.startActivity(Intent.createChooser(intent, shareTitle));
        }

        return 0;
    }

    /**
     * 分享一段视频
     * @param path 本地的视频路径
     * @return 0:success -1:params error -2:uri==null
     */
    public static int shareVideo(Context context, String path, String shareTitle)
    {
        int type = 0;

        if (context == null || path == null)
        {
            return -1;
        }

        Uri uri = null;
        // Before API 24, the internal media volume is queried first and the external one second,
        // the reverse of the order in shareImages.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            uri = getVideoContentUri(context, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);

            if (uri == null)
            {
                type = 1;
                uri = getVideoContentUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        }
        else
        {
            type = 2;
            File videoFile = new File(path);
            // This uses the same FileProvider authority rule as shareImages.
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", videoFile);
        }

        // Before API 24, -2 means that both the media-store lookup and the insert failed.
        if (uri == null)
        {
            return -2;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // The chooser intent carries no FLAG_ACTIVITY_NEW_TASK, so startActivity here relies on
        // context being an Activity.
        context.startActivity(Intent.createChooser(intent, shareTitle));

        return 0;
    }

    /**
     * 将13位的时间戳转换为时间
     *
     * @param pattern 时间格式, 为空时使用 yyyy-MM-dd HH:mm:ss
     * @param timestamp 时间戳(毫秒)
     * @return 格式化后的时间字符串, 失败返回 null
     */
    public static String formatTime(String pattern, long timestamp)
    {
        // The date is formatted in the default time zone, so timestamp 0 shows the epoch shifted
        // by the local offset.
        Date time = new Date(timestamp);
        try
        {
            // A null or empty pattern falls back to seconds precision, unlike timestampFormat,
            // which adds milliseconds.
            if (TextUtils.isEmpty(pattern))
            {
                pattern = "yyyy-MM-dd HH:mm:ss";
            }
            // A new formatter is built on each call, so no formatter is shared across threads. An
            // invalid pattern makes this constructor throw IllegalArgumentException, which is
            // caught and turned into null.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
            return sdf.format(time);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * 检查 内置内存(type=0) 或 外部SD卡(type=1) 可用容量是否不小于 100MB
     * @return 0:存储空间足够 1:存储空间不足 -1:外部存储未挂载 -2:type参数不对 -3:无法获取存储路径 -4:读取容量失败
     */
    public static int checkStorageSpace(Context context, int type)
    {
        File path = null;
        try
        {
            if (type == 0)
            {
                // type 0 measures the data partition returned by Environment.getDataDirectory.
                path = Environment.getDataDirectory();
            }
            else if (type == 1)
            {
                // Only the fully mounted state passes; in any other state, -1 is returned before a
                // path is read.
                if (!isExternalStorageMounted())
                {
                    return -1;
                }
                path = Environment.getExternalStorageDirectory();
            }
            else
            {
                return -2;
            }
        }
        catch (Exception e)
        {

        }

        // path stays null only if the Environment calls threw, which the empty catch above
        // swallows.
        if (path == null)
        {
            return -3;
        }

        long availableSize = 0L;
        try
        {
            StatFs statFs = new StatFs(path.getPath());
            // The long getters keep block size times available blocks from overflowing on large
            // volumes.
            long blockSizeLong = statFs.getBlockSizeLong();
            long blockCountAvail = statFs.getAvailableBlocksLong();

            // Example: a block size of 4096 with 25600 free blocks gives exactly 104857600 bytes.
            // That equals the 100 MB threshold, so it counts as enough and the method returns 0.
            availableSize = blockSizeLong * blockCountAvail;
            // 100 * 1024 * 1024 is computed as an int (104857600), well inside the int range, and
            // is widened for the comparison.
            if (availableSize < 100 * 1024 * 1024)
            {
                return 1;
            }
        }
        catch (Exception e)
        {
            // StatFs throws IllegalArgumentException for a path it cannot stat. Any exception in
            // this block reports -4.
            return -4;
        }

        return 0;
    }

    /**
     * 检查 待处理的字符串 的 最后一部分字符串，看其是否 在字符串数组里面
     * 可用于检查 文件text的后缀名 是否为 extensions[]中的任一个,比如 检查 视频文件的格式
     */
    public static boolean isLastSegmentAnyOf(String text, String... extensions)
    {
        // Only the text after the last dot is compared, ignoring case, so "movie.MP4" matches
        // "mp4". A bare "mp4" also matches, since the whole string is its last segment. Null
        // entries in extensions never match.
        String extension = getLastSegment(text);
        if (extension == null || extension.equals(""))
        {
            return false;
        }
        // A call with no extensions matches nothing.
        if (extensions == null || extensions.length == 0)
        {
            return false;
        }

        for (String candidate : extensions)
        {
            if (extension.equalsIgnoreCase(candidate))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取应用详情页面intent
     */
    public static Intent createAppSettingsIntent(Context context)
    {
        // A null context gets back an intent with no action or component.
        Intent intent = new Intent();
        if (context == null)
        {
            return intent;
        }

        // NEW_TASK lets this intent start from an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the per-app details screen, addressed by a package: uri. The else
        // branch covers API 8 and below by passing the package in an extra, so between them the
        // two branches cover every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        return intent;
    }

    /**
     * 获取状态栏高度 单位px
     */
    public static float getStatusBarHeight(Context context)
    {
        // 1.通过 status_bar_height 资源ID 获取
        float statusBarHeight = getStatusBarResourceHeight(context);
        // A non-positive result means this source failed, so the next source is tried.
        if (statusBarHeight > 0)
        {
            return statusBarHeight;
        }
        // 2.通过反射获取
        statusBarHeight = getStatusBarHeightInternal(context);
        if (statusBarHeight > 0)
        {
            return statusBarHeight;
        }

        // 3.默认高度, 单位px
        return getDefaultStatusBarHeightPx(context);
    }

    /**
     * 格式化显示文件大小(小写单位)  约定1Kb = 1024b
     * 例如：  474 Kb 1.1 Mb 2.2 Tb
     */
    public static String formatSizeLowercase(long size)
    {
        // Zero and negative sizes both return the bare string "0", with no unit.
        if (size <= 0)
        {
            return "0";
        }

        String filesize = "";
        final String[] units = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};
        // digitGroups is floor(log base 1024 of size). Example: 1536 gives 3.186 / 3.010 ≈ 1.06,
        // which is group 1 and prints "1.5 Kb". 1000 stays in group 0 and prints "1,000 b".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= 0 && digitGroups <= 4)
        {
            // The pattern keeps at most one decimal and groups thousands, so 474 * 1024 prints
            // "474".
            DecimalFormat df = new DecimalFormat("#,##0.#");
            filesize = df.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        else
        {
            // Sizes of 1024^5 bytes and above fall in group 5 or higher, which has no unit, so "?"
            // is printed.
            filesize = "?";
        }

        return filesize;
    }

    /**
     *  获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context)
    {
        // A minimized bar reports height 0, even though the dimen resource still holds a value.
        if (isNavigationBarMinimized(context))
        {
            return 0;
        }

        Resources resources = context.getResources();
        // getIdentifier looks up the framework's own dimen by name and returns 0 if it is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        Log2.logDebug("lgUtil", "导航栏 height = " + resources.getDimensionPixelSize(resourceId));
        return resources.getDimensionPixelSize(resourceId);//设备底部导航条的高度
    }

    /**
     * 获取字符串按 "." 分割后的最后一段(例如文件后缀名), 字符串为空时返回 null
     */
    public static String getLastSegment(String str)
    {
        String[] strArray;
        if (str != null && !str.equals(""))
        {
            // Splits on an escaped dot: "a.b.jpg" gives "jpg" and "name" gives "name". Trailing
            // empty pieces are dropped, so "dir." gives "dir".
            strArray = str.split("\\.");
        }
        else
        {
            strArray = null;
        }
        // "." splits into an empty array, so non-empty input can still return null here.
        return strArray != null && strArray.length > 0 ? strArray[strArray.length - 1] : null;
    }

    /**
     * 读取系统属性(android.os.SystemProperties)的int值, 仅在小米设备上读取, 否则返回0
     */
    public static int getSystemPropertyInt(String key, Context context)
    {
        int result = 0;
        // Other manufacturers skip reflection and get 0, which hasNotch reads as no notch.
        if (isXiaomiDevice())
        {
            try
            {
                Class clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
                // SystemProperties.getInt is a static hidden method, so the class object serves
                // only as an ignored receiver. 0 is returned when the key is unset.
                result = (Integer) clazz.getMethod("getInt", String.class, int.class).invoke(clazz, key, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取屏幕可用尺寸(宽, 高), 显示导航栏时高度不包含导航栏
     */
    public static PointF getUsableScreenSize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes system decorations and getMetrics excludes them. The checks
        // below rely on the difference between their heights.
        display.getRealMetrics(realMetrics);
        display.getMetrics(metrics);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Equal real and app heights mean no bar takes space from the app, so the app's own
        // metrics are returned.
        if (realMetrics.heightPixels == metrics.heightPixels)
        {
            return new PointF(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        // A minimized bar frees its space, so the full real height is returned.
        if (isNavigationBarMinimized(activity))
        {
            return new PointF(displayMetrics.widthPixels, realMetrics.heightPixels);
        }
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        Log2.logDebug("lgUtil", "导航栏 height = " + activity.getResources().getDimensionPixelSize(resourceId));
        int navigationBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        // Example: a real height of 2400 and a bar height of 126 give a usable height of 2274. The
        // width always comes from the resource display metrics.
        return new PointF(displayMetrics.widthPixels, realMetrics.heightPixels - navigationBarHeight);
    }

    /**
     * 格式化显示文件大小(大写单位)  约定1KB = 1024B
     * 例如：  474 KB 1.1 MB 2.2 TB
     */
    public static String formatSize(long size)
    {
        if (size <= 0)
        {
            return "0";
        }

        String filesize = "";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // This is the same algorithm as formatSizeLowercase with uppercase units only, so 1536
        // gives "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= 0 && digitGroups <= 4)
        {
            DecimalFormat df = new DecimalFormat("#,##0.#");
            filesize = df.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        else
        {
            filesize = "?";
        }

        return filesize;
    }

    //--------------------------------------------------------------------------------------------------------------
    //  设备/文件/安卓API/View; 描述: END
    //==============================================================================================================

    //==============================================================================================================
    //  设备/文件/安卓API/View 内部封装的 方法; 描述: START
    //--------------------------------------------------------------------------------------------------------------
    /**
     * 获取底部导航栏 设置项 对应的 key
     */
    public static String getNavigationBarSettingKey()
    {
        String brand = Build.BRAND;
        // An empty brand, like any brand not listed, uses the default key.
        if (TextUtils.isEmpty(brand))
        {
            return "navigationbar_is_min";
        }
        // Comparisons ignore case. Two brands share one key, and the others map to their own keys.
        if (brand.equalsIgnoreCase("HUAWEI"))
        {
            return "navigationbar_is_min";
        }
        else if (brand.equalsIgnoreCase("XIAOMI"))
        {
            return "force_fsg_nav_bar";
        }
        else if (brand.equalsIgnoreCase("VIVO"))
        {
            return "navigation_gesture_on";
        }
        else if (brand.equalsIgnoreCase("OPPO"))
        {
            return "navigation_gesture_on";
        }
        else
        {
            return "navigationbar_is_min";
        }
    }

    /**
     * 获取图片文件在媒体库中的 uri
     *
     * @param baseUri  例如android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
     * @return 图片的 uri, 失败返回 null
     */
    public static Uri getImageContentUri(Context context, String imagePath, Uri baseUri)
    {
        // A null or empty path returns null before the file system is touched.
        if (context == null || imagePath == null || imagePath.equals(""))
        {
            return null;
        }

        File imageFile = new File(imagePath);
        if (!imageFile.exists())  //  无法访问不存在的文件
        {
            // A missing file is logged with its path and gives null, so shareImages then tries the
            // next volume or skips the path.
            Log2.logFormatted("lgUtil", "getImageContentUri: 路径不存在:%s", imagePath);
            return null;
        }

        Uri uri = null;
        int type = 0;

        // From API 29, the lookup goes through MediaUriUtils.getContentUri with true, while
        // getVideoContentUri passes false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)// Android 10 适配 （分区存储）
        {
            uri = MediaUriUtils.getContentUri(context, imageFile, true);
            type = 1;
        }
        else
        {
            String filePath = imageFile.getAbsolutePath();
            // Looks up the row whose DATA column equals the absolute path, selecting only its _ID.
            Cursor cursor = context.getContentResolver().query(baseUri,
                    new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
                    new String[] { filePath }, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    long idx = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // The result is baseUri with the row id appended, so id 42 on the external
                    // volume gives that volume's uri followed by /42.
                    uri = Uri.withAppendedPath(baseUri, "" + idx);
                    type = 2;
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            if (uri == null)
            {   //媒体库中查不到时，插入图像数据
                // type records which step ran (1 scoped lookup, 2 query hit, 3 insert) for the
                // failure log below.
                type = 3;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // insert can return null, which leaves uri null and triggers the log.
                uri = context.getContentResolver().insert(baseUri, values);
            }
        }

        if (uri == null)
        {
            Log2.logFormatted("lgUtil", "getImageContentUri 加载异常[%d]:%s", type, imagePath);
        }

        return uri;
    }

    /**
     * 获取视频的uri
     */
    public static Uri getVideoContentUri(Context context, String videoPath, Uri baseUri)
    {
        // Unlike getImageContentUri, this also rejects a null baseUri, and its failures are not
        // logged.
        if (context == null || videoPath == null || videoPath.equals("") || baseUri == null)
        {
            return null;
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists())  //  无法访问不存在的文件
        {
            return null;
        }

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)// Android 10 适配 （分区存储）
        {
            uri = MediaUriUtils.getContentUri(context, videoFile, false);
        }
        else
        {
            String filePath = videoFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(baseUri, new String[] { MediaStore.Video.Media._ID },
                    MediaStore.Video.Media.DATA + "=?", new String[] { filePath }, null);

            // With no matching row, or no cursor at all, an entry holding only the path is inserted.
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    long idx = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    uri = Uri.withAppendedPath(baseUri, "" + idx);
                }
                cursor.close();
            }
            // A cursor with no matching row, or no cursor at all, leads to inserting a row that
            // holds only the path.
            if (uri == null)
            {   //查询失败时，插入视频数据
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                uri = context.getContentResolver().insert(baseUri, values);
            }
        }

        return uri;
    }

    /**
     * 获取当前连接的 WiFi名称
     */
    public static String getCurrentNetworkName(Context context)
    {
        if (context == null)
        {
            return null;
        }

        String ssid = null;

        // The application context is used so that the system service is not tied to an Activity.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null)
        {
            try
            {
                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                // Only an active Wi-Fi network is read. A mobile connection or no connection
                // leaves ssid null for the fallback below.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    ssid = networkInfo.getExtraInfo();
                    if (ssid != null)
                    {
                        ssid = ssid.replaceAll("\"", ""); // 去掉"
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The WifiManager fallback runs whenever the first path produced a null or empty name.
        if (TextUtils.isEmpty(ssid))
        {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiSsid = wifiManager.getConnectionInfo().getSSID();

            if (wifiSsid != null)
            {
                ssid = wifiSsid.replaceAll("\"", ""); // 去掉"
            }
        }

        return ssid;
    }

    /**
     * 打开华为权限管理器页面
     */
    public static void openHuaweiPermissionManager(Context context)
    {
        if (context == null)
        {
            return;
        }
        try
        {
            Intent intent = new Intent();
            // NEW_TASK allows starting from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The explicit component targets the vendor permission screen. If that screen is
            // absent, startActivity throws and the catch opens app details instead.
            ComponentName componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /**
     * 打开魅族权限管理器页面
     */
    public static void openMeizuPermissionManager(Context context)
    {
        if (context == null)
        {
            return;
        }

        try
        {
            // This intent is action-based. When no activity handles it, startActivity throws and
            // the catch falls back to app details.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.hti.cvscope");
            context.startActivity(intent);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            context.startActivity(createAppSettingsIntent(context));
        }
    }

    /**
     * 打开小米权限管理器页面(有两个入口), 都失败时打开应用详情页面
     */
    public static void openMiuiPermissionEditor(Context context)
    {
        if (context == null)
        {
            return;
        }

        try
        {
            // The first attempt targets one editor activity. If it throws, the catch tries a
            // second class in the same package.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.setComponent(componentName);
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            }
            catch (Exception ee)
            {
                // The stock details screen opens only after both attempts have thrown.
                context.startActivity(createAppSettingsIntent(context));
            }
        }
    }

    /**
     * 通过反射 com.android.internal.R$dimen 获取状态栏高度, 失败返回0
     */
    public static int getStatusBarHeightInternal(Context context)
    {
        int statusBarHeight = 0;

        try
        {
            // Loads the framework's internal R$dimen class by reflection. The new instance serves
            // only as the receiver for reading the static int field.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object instance = clazz.newInstance();
            // The field holds a resource id, which passes through toString and parseInt and is
            // then resolved to pixels.
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(instance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 获取 默认的 状态栏标准高度 (20dp 换算成 px)
     */
    public static float getDefaultStatusBarHeightPx(Context context)
    {
        // Example: density 2.75 gives 2.75 * 20 = 55 px. ceil rounds fractional results up, so
        // density 1.33 gives 26.6 and then 27.
        return (float) Math.ceil((context.getResources().getDisplayMetrics().density) * 20);
    }

    /**
     * 通过 getIdentifier() 获取状态栏高度， 0是无效高度
     */
    public static int getStatusBarResourceHeight(Context context)
    {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID:
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, so 0 is returned as the invalid
        // height.
        if (resourceId > 0)
        {   //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    //--------------------------------------------------------------------------------------------------------------
    //  设备/文件/安卓API/View 内部封装的 方法; 描述: END
    //==============================================================================================================
}
