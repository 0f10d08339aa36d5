/*
 * Static helpers that read facts about the running app and other installed packages from
 * PackageManager: a fingerprint of the signing certificate, the installed APK size, which of a set
 * of packages are present, the version name, and the app icon as a Bitmap. Most catch their own
 * failures and return an empty value ("", 0, false or null) instead of throwing.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

public class ApkUtil {

    /**
     * @return 签名证书的 MD5（大写十六进制）；取不到时为 ""
     */
    public static String getApkFileSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, so an app with several signers gets the
            // fingerprint of that one.
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two upper-case digits and treats a negative byte as
                // unsigned, so 0x0A gives 0A and -1 gives FF; the 16 digest bytes become 32
                // characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getApkFileSign: " + e.getMessage());
            return "";
        }
    }

    // 安装包大小（字节），取不到时为 0
    public static long getApkSize(Context context) {
        try {
            // File.length returns 0 for a file it cannot read rather than throwing, so 0 covers
            // both kinds of failure.
            return new File(context.getApplicationInfo().sourceDir).length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return appInfo 的键（包名）中已安装的，以 "," 连接；没有时为 ""
     */
    public static String getInstallApp(Activity activity, Map<String, String> appInfo) {
        StringBuilder sb = new StringBuilder();
        // Keys are tested in the map's iteration order and values are unused; for example, keys a,
        // b and c with only a and c installed give "a,c".
        for (String packageName : appInfo.keySet()) {
            if (hasInstallApp(activity, packageName)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(packageName);
            }
        }
        return sb.toString();
    }

    public static String getVersionName(Activity activity) {
        try {
            // Returns versionName as stored, which is null when the manifest sets none.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // A package this app cannot see also counts as not installed; only
            // NameNotFoundException is caught, so other failures reach the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 应用图标
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // A BitmapDrawable's bitmap is returned as is, without drawing.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // A drawable with no intrinsic size reports -1; clamping to 1 keeps createBitmap from
            // throwing, at the cost of a 1x1 image.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable draws into an empty rectangle.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getBitmap: " + e.getMessage());
            return null;
        }
    }
}
