package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 资源(多语言)
 * <p>
 */
public class ResUtil {

    /**
     * 根据id获取资源
     */
    public static String getString(Context context, int resourceId) {

        return context.getString(resourceId);
    }

    /**
     * 通过key 获取对应的资源
     */
    public static String getString(Context context, String key) {

        context.getResources();

        // getIdentifier yields 0 for an unknown name, and getString(0) would throw, so an unknown
        // key becomes "".
        int resourceId = getResId(context, "string", key);
        if (resourceId == 0) {
            return "";
        }
        return context.getString(resourceId);
    }

    /**
     * 获取本地指定key的语言值
     * lt_server_common_success
     *
     * @param key：资源文件key值
     */
    public static String getLocalString(String key) {
        String res = LocalLanguageUtil.getInstance().getLanguageText(key);
        if (res == null) {
            return "";
        }
        return res;
    }

    /**
     * 根据自定义资源键值获取id
     */
    public static int getResId(Context context, String className, String key) {
        return context.getResources().getIdentifier(key, className, context.getPackageName());

    }

    public static int getLayoutId(Context context, String key) {
        return getResId(context, "layout", key);
    }

    /**
     * Searches the drawable type.
     */
    public static int getMipmapId(Context context, String key) {
        return getResId(context, "drawable", key);
    }

    public static int getId(Context context, String key) {
        return getResId(context, "id", key);
    }

    /**
     * Unlike getLocalString, a null from LocalLanguageUtil is returned as is; errorcode "1001"
     * looks up "lt_server_common_status_1001".
     */
    public static String getLocalErrorcodeString(String errorcode) {
        String key = "lt_server_common_status_" + errorcode;
        return LocalLanguageUtil.getInstance().getLanguageText(key);
    }

    /**
     * 获取assets下的文件资源
     *
     * @param context：安卓上下文
     * @param path：相对assets路径
     * @param name：文件名称
     * @param local：是否启动本地语言适配
     */
    public static String getAssetFileUri(Context context,
                                         String path, String name, boolean local) {
        // The trailing slash lets the language and country folders be joined directly.
        if (!path.endsWith("/")) {
            path += "/";
        }

        if (local) { // 是否启用本地语言适配
            AssetManager am = context.getResources().getAssets();
            String language = PhoneUtil.getLanguage(context);
            String country = PhoneUtil.getCountry(context);
            String newPath = path + language + "/"
                    + country.toLowerCase();
            boolean exists = false;
            try {
                String[] files = am.list(newPath);
                for (String file : files) {
                    if (name.equals(file)) {
                        exists = true;
                        break;
                    }
                }

            } catch (IOException e) {

            }

            if (!exists) {
                newPath = path + language;
                try {
                    String[] files = am.list(newPath);
                    for (String file : files) {
                        if (name.equals(file)) {
                            exists = true;
                            break;
                        }
                    }

                } catch (IOException e) {

                }
            }

            if (exists) {

                path = newPath + "/";
            }
        }

        return "file:///android_asset/" + path + name;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
