/*
 * Builds relative paths for language files and reads their JSON text. The root folder is
 * "viLanguage" when SdkConfigManager reports the Yuenan zone at construction, and "language"
 * otherwise. Files are read from the app's internal files directory first, with assets as the
 * fallback. The Context is held weakly, so every read returns "" once it has been collected, and
 * any IO or asset error also gives "".
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class LocalLanguageUrlContentUtil {

    private final String mYuenanPath = "viLanguage";
    private final String mNormalPath = "language";
    String code;
    String version;
    String fileName;
    /**
     * Fixed once in the constructor. Later changes to the zone flag do not move the paths that the
     * path getters and local readers build.
     */
    private String mPath = mNormalPath; // 路径
    WeakReference<Context> reference;

    public LocalLanguageUrlContentUtil(Context context) {
        this.reference = new WeakReference<>(context);
        if (SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }
    public LocalLanguageUrlContentUtil(Context context, String fileName) {
        this.reference = new WeakReference<>(context);
        this.fileName = fileName;
        if (SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }
    /**
     * Only this constructor sets code and version. With the other two, String.format writes "null"
     * for them, so getLanguageFilePath gives "/language/null/null/x.json".
     */
    public LocalLanguageUrlContentUtil(Context context, String code, String version, String fileName) {
        this.reference = new WeakReference<>(context);
        this.code = code;
        this.version = version;
        this.fileName = fileName;
        if (SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }

    public String getLanguageVersionUrl(){
        // With fileName "config" under the normal root this returns "/language/config.json", the
        // same string getLanguageVersionFilePath returns.
        return String.format("/"+mPath+"/%s.json", fileName);
    }

    public String getLanguageVersionFilePath(){
        return String.format("/"+mPath+"/%s.json", fileName);
    }

    public String getLanguageFilePath(){
        // For code "en", version "3" and fileName "lang" this gives "/language/en/3/lang.json",
        // which getLanguageLocalContent looks for under the files directory.
        return String.format("/"+mPath+"/%s/%s/%s.json", code, version, fileName);
    }

    public String getLanguageFileOnlyPath(){
        return String.format("/"+mPath+"/%s/%s", code, version);
    }

    public String getLanguageVersionLocalContent() {
        Context context = reference.get();
        try {
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }

            String str = "/"+mPath + "/%s.json";
                str = String.format(str, fileName);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "========语言version文件地址======" + str);
            // The leading slash in str joins it to the absolute files-directory path, for example
            // giving ".../files/language/config.json".
            File file = new File(context.getFilesDir().getAbsolutePath() + str);
            if (file.exists()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "==========读取本地sd卡目录languageVersion文件=========");
                    return FileUtil.readAssetsTxt(new FileInputStream(file.getAbsolutePath()));
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "==========读取assets目录languageConfig文件========="+mPath+"/version/languageConfig.json");
                //读取assets目录languageConfig文件
                return FileUtil.readAssetsTxt(
                            context.getAssets().open(mPath + "/version/languageConfig.json"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"获取本地languageVersion文件发生异常:" + e.getMessage());
        }
        return "";
    }


    /**
     * 读取本地目录下的语言包，不存在时返回空字符串
     * */
    public String getLanguageLocalContent() {
        Context context = reference.get();
        try {
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            String str = "/"+mPath + "/%s/%s/%s.json";
                str = String.format(str, code, version, fileName);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "========语言包地址======" + str);
            File file = new File(context.getFilesDir().getAbsolutePath() + str);
            if (file.exists()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "==========读取本地sd卡目录language文件=========");
                // readAssetsTxt sizes its buffer from available() and decodes the bytes as UTF-8.
                // There is no assets fallback here, so a missing downloaded pack returns "".
                return FileUtil.readAssetsTxt(new FileInputStream(file.getAbsolutePath()));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"获取本地language文件发生异常:" + e.getMessage());
        }
        return "";
    }

    public String getAssetsLanguageLocalContent(){
        try {
            Context context = reference.get();
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            // The zone is checked again here rather than relying on mPath. The asset path becomes
            // "viLanguage/language/vi.json" or "language/language/en.json".
            if (SdkConfigManager.getInstanse().isYuenanGzone()){
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"==========读取assets目录language文件=========language/vi.json");
                return FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/language/vi.json"));
            } else {
                return FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/language/en.json"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"获取本地language文件发生异常:" + e.getMessage());
        }
        return "";
    }




}
