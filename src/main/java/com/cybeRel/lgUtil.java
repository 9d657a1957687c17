/*
 * Static helpers with no instances. The layout helpers build new LayoutParams from pixel values
 * and apply them with setLayoutParams, and the background helpers build GradientDrawable and
 * state-list drawables. lgShowMsg keeps one shared Toast and changes it only on the main thread.
 * The local-data helpers read and write one private SharedPreferences file, and the share helpers
 * turn paths into content Uris and open a chooser. Several file helpers just forward to LgFile,
 * and the system helpers read resources, settings and WiFi state.
 */
package com.cybeRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared static helpers of the screens and views: placing views in pixels, backgrounds, toasts,
 * locally stored settings, screen jumps, file types and text formatting.
 */
public final class lgUtil {
    private static final String eLocalDataKey = "lgLocalData";   // 本地数据存储文件
    /**
     * One shared Toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    private static Toast mToast = null;

    private lgUtil() {
    }

//--布局*************************************************************************************

    /**
     * 在父布局中按像素放置：x/y 为左上边距，w/h 为宽高（-1 填满，-2 自适应，0 隐藏）。
     * LayoutParams 的类型取自父布局；没有父布局时用 FrameLayout 的。
     */
    public static void setViewFLayout(float x, float y, float w, float h, View v) {
        ViewParent p = v.getParent();
        ViewGroup.MarginLayoutParams lp;
        // A null parent falls through to FrameLayout params with top-left gravity, so the margins
        // count from the top-left corner.
        if (p instanceof RelativeLayout) {
            lp = new RelativeLayout.LayoutParams((int) w, (int) h);
        } else if (p instanceof LinearLayout) {
            lp = new LinearLayout.LayoutParams((int) w, (int) h);
        } else {
            lp = new FrameLayout.LayoutParams((int) w, (int) h, Gravity.TOP | Gravity.LEFT);
        }
        setMargin(x, y, lp, v);
    }

    public static void setViewRLayout(float x, float y, float w, float h, View v) {
        // Builds RelativeLayout params whatever the parent is, unlike setViewFLayout.
        setMargin(x, y, new RelativeLayout.LayoutParams((int) w, (int) h), v);
    }

    private static void setMargin(float x, float y, ViewGroup.MarginLayoutParams lp, View v) {
        // Casting truncates toward zero: 10.9 gives 10 and -0.5 gives 0.
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        // 自定义控件在 setLayoutParams 中按新尺寸排版子控件，所以每次都要调用
        v.setLayoutParams(lp);
    }

    /** 只改宽高（地图标记等无父布局的控件）。 */
    public static void setViewLayoutWH(float w, float h, View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Existing params are edited in place, which keeps their margins and other parent-specific
        // fields; a view with none gets plain params without margins.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((int) w, (int) h);
        } else {
            lp.width = (int) w;
            lp.height = (int) h;
        }
        v.setLayoutParams(lp);
    }

//--背景/颜色*********************************************************************************

    public static void setRadius(int fillColor, int strokeW, int strokeColor, float radius, View v) {
        // Replaces any earlier background; the stroke is added only when its width is positive.
        GradientDrawable d = newShape(strokeW, strokeColor);
        d.setColor(fillColor);
        d.setCornerRadius(radius);
        v.setBackground(d);
    }

    /** radii: 8 个值，左上、右上、右下、左下各两个。 */
    public static void setRadius(int fillColor, int strokeW, int strokeColor, float[] radii, View v) {
        GradientDrawable d = newShape(strokeW, strokeColor);
        d.setColor(fillColor);
        // Example: {12,12,12,12,0,0,0,0} rounds only the top two corners.
        d.setCornerRadii(radii);
        v.setBackground(d);
    }

    /** 渐变填充，从左到右。 */
    public static void setRadius(int[] colors, int strokeW, int strokeColor, float radius, View v) {
        GradientDrawable d = newShape(strokeW, strokeColor);
        // The colors are spaced evenly from the left edge to the right edge.
        d.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        d.setColors(colors);
        d.setCornerRadius(radius);
        v.setBackground(d);
    }

    private static GradientDrawable newShape(int strokeW, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        if (strokeW > 0) {
            d.setStroke(strokeW, strokeColor);
        }
        return d;
    }

    /** 文字颜色：按下时 pressedColor，其余 normalColor。 */
    public static void setTextClickClr(Context c, TextView tv, int normalColor, int pressedColor) {
        // The first matching state set wins and the empty set matches every state, so pressed must
        // come first.
        tv.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, normalColor}));
    }

    /** 背景图片：按下时 pressedResId，其余 normalResId；未设置的图片(-1)不加入。 */
    public static void setViewClickBg(Context c, View v, int normalResId, int pressedResId) {
        StateListDrawable d = new StateListDrawable();
        // The same order rule applies as for text colors. Ids of 0 or below are skipped, so a
        // missing pressed image leaves only the normal one.
        if (pressedResId > 0) d.addState(new int[]{android.R.attr.state_pressed}, c.getResources().getDrawable(pressedResId, null));
        if (normalResId > 0) d.addState(new int[]{}, c.getResources().getDrawable(normalResId, null));
        v.setBackground(d);
    }

    /** 当前字号下文字的像素宽度（调用前先设置字号）。 */
    public static float RefitText(TextView tv) {
        CharSequence s = tv.getText();
        // Measured with the paint's current size and typeface; padding and wrapping are not
        // included.
        return (s == null) ? 0 : tv.getPaint().measureText(s, 0, s.length());
    }

//--提示**************************************************************************************

    /** 只保留一个提示：新的提示先取消旧的；非主线程调用时转到主线程。 */
    public static void lgShowMsg(Context c, final String msg) {
        // Using the application context keeps the toast, or a posted retry, from holding an
        // Activity.
        final Context app = c.getApplicationContext();
        if (!isMainThread()) {
            // The posted retry runs on the main thread and so takes the normal path below.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lgShowMsg(app, msg);
                }
            });
            return;
        }
        lgMsgCancel();
        mToast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void lgMsgCancel() {
        if (mToast != null) {
            mToast.cancel();
            // Set to null after cancel, so a second call does nothing.
            mToast = null;
        }
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** 以十六进制打印 buf 的前 len 个字节（每帧都会调用，保持轻量）。 */
    public static void lgShowByteArray(String tag, boolean show, byte[] buf, int len) {
        if (!show || buf == null) return;
        // Clipped to the array, so a len past its end prints only the bytes that exist.
        len = Math.min(len, buf.length);
        char[] out = new char[len * 3];
        for (int i = 0; i < len; i++) {
            // Masking after the shift drops sign extension: byte -91 gives (-6 & 0xF) = 10 and
            // (-91 & 0xF) = 5, printed as A5 followed by a space.
            out[i * 3] = HEX[(buf[i] >> 4) & 0xF];
            out[i * 3 + 1] = HEX[buf[i] & 0xF];
            out[i * 3 + 2] = ' ';
        }
        Log.d(tag, len + ": " + new String(out));
    }

//--本地数据**********************************************************************************
// 读取时没有 Context(如 ActSet 构造中的第一次读取)返回默认值

    private static SharedPreferences getPrefs(Context c) {
        // Every getter and setter here shares this one private preferences file.
        return c.getSharedPreferences(eLocalDataKey, Context.MODE_PRIVATE);
    }

    public static int getDataInLocal(Context c, String key, int def) {
        // A null Context returns def without opening preferences; the save methods need a non-null
        // one.
        return c == null ? def : getPrefs(c).getInt(key, def);
    }

    public static boolean getDataInLocal(Context c, String key, boolean def) {
        return c == null ? def : getPrefs(c).getBoolean(key, def);
    }

    public static String getDataInLocal(Context c, String key, String def) {
        return c == null ? def : getPrefs(c).getString(key, def);
    }

    public static void saveDataInLocal(Context c, String key, int v) {
        // apply writes to disk in the background, but the new value is visible to reads at once.
        getPrefs(c).edit().putInt(key, v).apply();
    }

    public static void saveDataInLocal(Context c, String key, boolean v) {
        getPrefs(c).edit().putBoolean(key, v).apply();
    }

    public static void saveDataInLocal(Context c, String key, String v) {
        getPrefs(c).edit().putString(key, v).apply();
    }

//--界面跳转**********************************************************************************

    public static void GotoActivity(Context c, Class<?> cls, Bundle extras) {
        Intent intent = newIntent(c, cls, extras);
        if (!(c instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or the platform
            // rejects the call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    public static void GotoActivityRs(Activity a, Class<?> cls, Bundle extras, int requestCode) {
        // The request code identifies the result in the activity's onActivityResult.
        a.startActivityForResult(newIntent(a, cls, extras), requestCode);
    }

    private static Intent newIntent(Context c, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(c, cls);
        if (extras != null) {
            intent.putExtras(extras);   // 目标界面按普通 extras 读取
        }
        return intent;
    }

//--文件类型/格式化****************************************************************************

    /** 只看最后一个 '.' 之后的扩展名（不带点，不分大小写），如 "x.avi.pic" 不是 "avi"。 */
    public static boolean checkFType(String path, String... exts) {
        if (path == null) return false;
        // Example: clip.MP4 gives MP4, which matches mp4. With no dot, lastIndexOf is -1, so the
        // whole path comes back and the length check rejects it.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.length() == path.length()) return false;
        for (String e : exts) {
            if (ext.equalsIgnoreCase(e)) return true;
        }
        return false;
    }

    /** 名称以某个后缀（带点，如 ".mp4"）结尾，不分大小写。 */
    public static boolean checkFType1(String name, String... suffixes) {
        if (name == null) return false;
        for (String s : suffixes) {
            // Example: A.MP4 with .mp4 compares from offset 1. A suffix longer than the name gives
            // a negative offset, which regionMatches rejects.
            if (name.regionMatches(true, name.length() - s.length(), s, 0, s.length())) return true;
        }
        return false;
    }

    /** fmt 为 null 时用 "yyyy-MM-dd HH:mm:ss"。 */
    public static String TimeLong2Str(String fmt, long ms) {
        // A new formatter is made per call, so callers on different threads share none; it formats
        // in the device's default time zone.
        return new SimpleDateFormat(fmt == null ? "yyyy-MM-dd HH:mm:ss" : fmt, Locale.ENGLISH).format(ms);
    }

    /** 字节数转为 B/KB/MB/GB（1024 进制）。 */
    public static String getSizeStr(long bytes) {
        // Example: 1536 gives 1.5 and 1.50KB, while 512 gives 512B. GB is the last unit, so larger
        // sizes stay in GB.
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB"};
        double v = bytes / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.ENGLISH, "%.2f%s", v, units[i]);
    }

    public static String getString(Context c, int resId) {
        return c.getString(resId);
    }

//--文件/分享*********************************************************************************

    public static boolean SaveBitmap(Bitmap b, String path) {
        return LgFile.SaveBitmap(b, path);
    }

    /**
     * 把图片存到 path。唯一的调用者（手机拍照）在 500ms 后对同一路径调用
     * MediaUtils.saveImageToGallery 加入相册，与其它拍照方式相同，所以这里不再重复加入。
     */
    public static void saveImageToGallery(Context c, Bitmap b, String path) {
        LgFile.SaveBitmap(b, path);
    }

    public static String getFolderPath(String dir, String name) {
        return LgFile.SplicingPath(dir, name);
    }

    /** 文件在系统媒体库中的 Uri（图片或视频），查不到时为 null。 */
    public static Uri getPathOfSystem(Context c, String path) {
        // Any extension other than these four image types is looked up as a video.
        Uri base = checkFType(path, "jpeg", "jpg", "png", "gif")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return LgFile.getVideoContentUri(c, path, base);
    }

    /** 分享用的 Uri：Android 11 起经 FileProvider，之前用媒体库的 Uri。 */
    private static Uri getShareUri(Activity a, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // getUriForFile throws if no FileProvider with this authority covers the file's
            // folder.
            return FileProvider.getUriForFile(a, "com.mydomain.fileproviders", new File(path));
        }
        return getPathOfSystem(a, path);
    }

    public static void ShareImages(Activity a, ArrayList<String> paths, String title, int requestCode) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String p : paths) {
            Uri u = getShareUri(a, p);
            // Paths with no Uri are skipped; if none remain, no chooser is opened.
            if (u != null) uris.add(u);
        }
        if (uris.isEmpty()) return;
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("image/*");
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(a, i, title, requestCode);
    }

    public static void ShareVideos(Activity a, String path, String title, int requestCode) {
        Uri u = getShareUri(a, path);
        // With no Uri, nothing is shared and no chooser opens.
        if (u == null) return;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("video/*");
        i.putExtra(Intent.EXTRA_STREAM, u);
        startShare(a, i, title, requestCode);
    }

    private static void startShare(Activity a, Intent i, String title, int requestCode) {
        // Grants the receiving app temporary read access to the content Uris.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        a.startActivityForResult(Intent.createChooser(i, title), requestCode);
    }

//--系统信息**********************************************************************************

    /** 当前 WiFi 的 SSID（去掉引号），未连接时为空串。 */
    public static String getWiFiName(Context c) {
        WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
        String ssid = (info == null) ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        // Example: an SSID wrapped in double quotes loses both quotes. A lone quote character is
        // kept as it is, since the length must exceed 1.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isMainThread() {
        // True only on the thread that owns the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isPad(Context c) {
        int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both LARGE and XLARGE count, since the size values are ordered.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 刘海屏：窗口带有 DisplayCutout（Android 9 起）。 */
    public static boolean isNotchScreen(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(c instanceof Activity)) return false;
        // Root insets are null until the decor view is attached, so early calls return false.
        WindowInsets insets = ((Activity) c).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** 状态栏高度（像素）。 */
    public static float getBarHeight(Context c) {
        return getSysDimen(c, "status_bar_height");
    }

    /** 是否显示虚拟导航栏。 */
    public static boolean hasNavigationBar(Context c) {
        Resources res = c.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Needs the system flag to be true and a nonzero navigation bar height.
        return id > 0 && res.getBoolean(id) && getSysDimen(c, "navigation_bar_height") > 0;
    }

    /** 全面屏手势开启（vivo 的系统设置项）。 */
    public static boolean vivoNavigationGestureEnabled(Context c) {
        // Reads a secure setting by name; a missing setting counts as 0, which gives false.
        return Settings.Secure.getInt(c.getContentResolver(), "navigation_gesture_on", 0) != 0;
    }

    private static float getSysDimen(Context c, String name) {
        Resources res = c.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // A missing resource gives 0 instead of throwing.
        return (id > 0) ? res.getDimensionPixelSize(id) : 0;
    }
}
