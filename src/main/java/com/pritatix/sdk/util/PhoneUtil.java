/*
 * Gathers device and display facts: a region guess from the locale and time zone, whether the
 * screen has a notch, status bar height, language and country, identifiers and build fields.
 * Several getters catch failures and return "". getUniqueSerial falls back to a random UUID kept
 * in shared preferences, so the value stays stable across calls. mArea and sHasNotch are static
 * state written by getArea and getNotchInfo.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备信息（框架读取；没有权限或取不到时为 ""）。
 */
public class PhoneUtil {

    /**
     * 网络区域："1" 海外可用，"0" 受限，"3" 需先做连通性探测（PritatixServiceLite.login）。
     */
    public static String mArea = "1";

    // 是否为刘海屏（getNotchInfo 时读取）
    private static boolean sHasNotch = false;

    /**
     * Preference key under which the fallback UUID is stored.
     */
    private static final String UNIQUE_SERIAL_KEY = "unique_serial";

    /**
     * 设备时区或地区在中国大陆时需要探测网络区域（"3"），否则为 "1"。
     */
    public static String getArea() {
        String tz = TimeZone.getDefault().getID();
        // Either signal is enough. A CN country, or any of the four listed zone IDs, selects "3";
        // for example, locale en_US with zone Asia/Shanghai still gives "3".
        boolean mainland = "CN".equalsIgnoreCase(Locale.getDefault().getCountry())
                || "Asia/Shanghai".equals(tz) || "Asia/Chongqing".equals(tz)
                || "Asia/Harbin".equals(tz) || "Asia/Urumqi".equals(tz);
        // Also written to mArea, so later reads of the field see this value until something
        // assigns it again.
        mArea = mainland ? "3" : "1";
        return mArea;
    }

    /**
     * 读取窗口的刘海信息，供 needFitNotchInScreen 使用。
     */
    public static void getNotchInfo(Activity activity) {
        try {
            View decor = activity.getWindow().getDecorView();
            // getRootWindowInsets is null until the view is attached, so a call made before the
            // window is shown records no notch.
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            // A cutout with no bounding rectangles counts as no notch.
            sHasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
        } catch (Exception e) {
            sHasNotch = false;
        }
    }

    public static boolean needFitNotchInScreen(Activity activity) {
        // Re-reads the insets on every call, so the answer follows the current window rather than
        // an older flag.
        getNotchInfo(activity);
        return sHasNotch;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimension by name; if the system defines none, the height is 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getLanguage(Context context) {
        // Takes the first locale of this context's configuration; zh-CN gives "zh" here and "CN"
        // from getCountry.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    /**
     * 本构建没有 OAID 提供方：回调 {"oaid": "", "oaidCode": -1}。
     */
    public static void getOAID(Context context, Callable<Object> callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("oaid", "");
        result.put("oaidCode", -1);
        // The callback runs on the calling thread before getOAID returns.
        if (callback != null) {
            callback.call(result);
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws SecurityException, and the
            // catch turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImeiForWd(Context context) {
        return getImei(context);
    }

    /**
     * @return wlan0 的硬件地址；取不到时为 ""
     */
    public static String getMac(Context context) {
        return getLogmonitorMac();
    }

    public static String getWdMac(Context context) {
        return getLogmonitorMac();
    }

    public static String getLogmonitorMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read, so a device without one gives "".
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    // A null hardware address on wlan0 ends the search at once.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lower-case hex digits joined by colons. A negative
                    // byte such as -1 prints as "ff" because %x formats a Byte as unsigned.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getMac: " + e.getMessage());
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; mapping it to "" lets getUniqueSerial treat it as missing.
        return id == null ? "" : id;
    }

    /**
     * 设备唯一标识：ANDROID_ID，取不到时为首次生成并保存的 UUID。
     */
    public static String getUniqueSerial(Context context) {
        String id = getAndroidId(context);
        // ANDROID_ID is used whenever it is present; the saved UUID is read only when it is blank.
        if (!PreCheck.isAnyBlank(id)) {
            return id;
        }
        String saved = (String) SharedPreferencesUtil.get(context, UNIQUE_SERIAL_KEY, "");
        // The first call without an ANDROID_ID creates and stores a UUID. Later calls read it
        // back, so it lasts across restarts until the app's data is cleared.
        if (PreCheck.isAnyBlank(saved)) {
            saved = UUID.randomUUID().toString();
            SharedPreferencesUtil.put(context, UNIQUE_SERIAL_KEY, saved);
        }
        return saved;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            // A SecurityException from getSerial, thrown when the permission is missing, falls
            // back to Build.SERIAL.
            return Build.getSerial();
        } catch (Exception e) {
            return getSerialno();
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    // 屏幕分辨率 "宽x高"
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixel width and height from the resources' display metrics, for example "1080x2400"; the
        // pair follows the current orientation, so landscape swaps it.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
