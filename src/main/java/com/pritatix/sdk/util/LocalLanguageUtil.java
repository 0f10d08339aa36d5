/*
 * Keeps one process-wide table of translated strings for a chosen language code. The strings come
 * from versioned files under the app's files directory, which are refreshed from a remote version
 * listing. switchLanguage stores the code and Activity and starts a worker thread. That thread
 * compares the remote listing's version with the one stored in SharedPreferences and downloads the
 * listing and language file when needed. It then hands off to initLanguages, which parses the file
 * into mLanguagesMaps and falls back to bundled assets text. getLanguageText reads that table, and
 * notify reports each load as JSON to the per-call callback and the optional global listener.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.LanguageTypeBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多语言支持
 * <p>
 * 通过配置文件获取线上最新支持的语言协议列表版本
 * 然后通过配置文件获取线上语言文件的版本信息
 * 进而获取语言内容
 * 通过数字判断语言版本，刷新相关语言。
 */
public class LocalLanguageUtil {
    /**
     * Preference key under which the last successfully loaded language code is kept; the same
     * preferences file also maps each language code to its installed version number.
     */
    public static final String LANGUAGE_CHOOSE_TYPE = "type";
    /**
     * Base address that the relative listing path is appended to; taken from SdkConfigManager, or
     * from the "sdkConfigUrl" property when that is blank.
     */
    private String mConfigUrl;//多语言配置信息文件下载地址
    /**
     * Requested code; when blank at check time it is filled from the stored choice, or from the
     * spare code if nothing is stored.
     */
    private String mLanguageCode = "";//指定语言编码

    /**
     * Code whose text actually sits in mLanguagesMaps: mLanguageCode after a good load, the spare
     * code after the assets fallback, otherwise unchanged.
     */
    private String mCurrentLanguageCode = "";
    /**
     * Spare code and name pair with the bundled assets text and with the one-entry language list
     * offered when no listing is available.
     */
    private String mSpareLangCode = "en";
    private String mSpareLangName = "English";
    /**
     * Only replaced by a non-empty parse of a language file or by the assets text, so a failed
     * refresh leaves the previous translations in use.
     */
    private Map<String, Object> mLanguagesMaps;//当前指定语言编码协议的数据
    /**
     * Keyed by language code; each value must itself parse into a map carrying "version", "url"
     * and "name".
     */
    private Map<String, Object> mLanguagesVersionMaps;//所有语言的版本号以及名称协议数据
    private List<LanguageTypeBean> mLanguagesCodeList;//所有可选择的语言协议的名称和type
    /**
     * Held weakly so the singleton does not keep a finished Activity alive; get() can return null
     * once it is gone, and it is null until switchLanguage runs.
     */
    private WeakReference<Activity> mActivity;//Activity上下文
    /**
     * Receives every load result in addition to the per-call callback.
     */
    private Callable<Object> mGlobalCallback;

    /**
     * Runs once, when the holder class initializes.
     */
    private LocalLanguageUtil() {
        mConfigUrl = SdkConfigManager.getInstanse().getLanguageUrl();
        if (PreCheck.isAnyBlank(mConfigUrl)) {
            mConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        }
        // When isYuenanGzone returns true, the spare pair is replaced before any fallback can use
        // it.
        if (SdkConfigManager.getInstanse().isYuenanGzone()) {
            mSpareLangCode = "vi";
            mSpareLangName = "Tiếng Việt";
        }

    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, with class-initialization locking
     * making that creation thread-safe.
     */
    private static class LocalLanguageUtilHolder {
        private static final LocalLanguageUtil INSTANCE = new LocalLanguageUtil();
    }

    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtilHolder.INSTANCE;
    }

    /**
     * A null argument is ignored, so it cannot clear an existing listener.
     */
    public void setGlobalListener(Callable<Object> callback) {
        if (callback != null) {
            mGlobalCallback = callback;
        }
    }

    /***
     * 获取线上最新的语言版本，并获取语言
     * @param callback
     */
    private void checkLanguageVersionAndInit(final Callable<String> callback) {
        // Worked case: remote version 5 and stored 3 queue both downloads; after success, 5 is
        // stored and the folders for versions 0 to 4 are deleted. Remote 3 and stored 3 download
        // only a missing file, and remote 2 and stored 3 download nothing.
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "===根据语言文件检查协议版本并更新===");
        // Network and disk work happen off the caller's thread; the callback later runs on this
        // thread or on the download thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = mActivity.get();
                    // Throwing here lands in the catch below, which still calls initLanguages, so
                    // the callback always gets an answer.
                    if (context == null) {
                        throw new NullPointerException("Activity is shutdown!");
                    }

                    if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                        mLanguageCode = (String) SharedPreferencesUtil.get(context, "localization_language_tags_file", LANGUAGE_CHOOSE_TYPE, mSpareLangCode);
                    }

                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取本地语言版本文件信息===");
                    LocalLanguageUrlContentUtil localLanguageUrlContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), "languageConfig");
                    String localContent = localLanguageUrlContentUtil.getLanguageVersionLocalContent();
                    // Seeds the stored version from the cached listing. For example, a cached
                    // entry with version 3 makes the comparison below treat 3 as installed,
                    // whatever was stored before.
                    if (!PreCheck.isAnyBlank(localContent)) {
                        mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(localContent);
                        Map<String, Object> languageversionMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(mLanguageCode));
                        if (languageversionMaps != null && languageversionMaps.size() > 0) {
                            String localVersion = String.valueOf(languageversionMaps.get("version"));
                            if (!PreCheck.isAnyBlank(localVersion)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取本地语言版本文件信息===localVersion=" + localVersion);
                                SharedPreferencesUtil.put(context, "localization_language_tags_file", mLanguageCode, localVersion);
                            }
                        }
                    }

                    //获取线上的语言文件版本号和下载地址
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取服务端语言文件信息===");
                    LocalLanguageUrlContentUtil languageUrlContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), "languageConfig");
                    String languageVersionUrl = languageUrlContentUtil.getLanguageVersionUrl();
                    String languageVersionFilePath = languageUrlContentUtil.getLanguageVersionFilePath();
                    // A failed fetch gives a blank body or one containing the fixed poor-network
                    // message; both take the local-file branch below.
                    String languageVersionContent = HttpUtils.get(mConfigUrl + languageVersionUrl, "");
                    if (!PreCheck.isAnyBlank(languageVersionContent)
                            && !languageVersionContent.contains("您当前网络不佳，请稍后再试")) {
                        Map<String, Object> languageversionMaps = MapUtil.getInstance().getMapParams(languageVersionContent);
                        Map<String, Object> languageMaps = MapUtil.getInstance().getMapParams(languageversionMaps.get(mLanguageCode));
                        if (languageMaps != null && languageMaps.size() > 0) {
                            // A missing "version" becomes the text "null", which Integer.parseInt
                            // rejects, so the catch block runs and initLanguages is called with
                            // blank content.
                            String version = String.valueOf(languageMaps.get("version"));//语言協議版本
                            String langUrl = String.valueOf(languageMaps.get("url"));//语言协议下载地址
                            //获取当前指定语言编码文件信息
                            String currVersion = (String) SharedPreferencesUtil.get(context, "localization_language_tags_file", mLanguageCode, "0");


                            // Records which kinds of download were queued, so the completion
                            // handler knows whether to advance the stored version.
                            Set<String> isNeedRefkeys = new HashSet<>();
                            // Maps each local absolute target path to its source URL; HashMap
                            // iteration leaves the download order unspecified.
                            Map<String, String> downloadMaps = new HashMap<>();
                            //检查当前指定语言版本信息是否有更新，
                            //有则下载数据到本地文件  替换原有的版本文件信息
                            if (Integer.parseInt(version) > Integer.parseInt(currVersion)) {
                                File versionFile = new File(context.getFilesDir().getAbsolutePath() + languageVersionFilePath);
                                downloadMaps.put(versionFile.getAbsolutePath(), mConfigUrl + languageVersionUrl);
                                isNeedRefkeys.add("languageVersionFile");

                                // The language file path depends on the version, so each version
                                // has its own folder and older ones can be removed by number.
                                LocalLanguageUrlContentUtil languageContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, version, mLanguageCode + "_text");
                                String languageFilePath = languageContentUtil.getLanguageFilePath();
                                File languageFile = new File(context.getFilesDir().getAbsolutePath() + languageFilePath);
                                downloadMaps.put(languageFile.getAbsolutePath(), langUrl);
                                isNeedRefkeys.add("language_" + mLanguageCode);

                            } else if (Integer.parseInt(version) == Integer.parseInt(currVersion)) {
                                LocalLanguageUrlContentUtil languageContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, version, mLanguageCode + "_text");
                                String languageFilePath = languageContentUtil.getLanguageFilePath();
                                File languageFile = new File(context.getFilesDir().getAbsolutePath() + languageFilePath);
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "languageFile.getParentFile()=" + languageFile.getParentFile() + "\n" +
                                        "languageFile.getAbsolutePath()=" + languageFile.getAbsolutePath());
                                if (!languageFile.exists()) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "本地不存在对应语言包，需要下载对应语言文件");
                                    downloadMaps.put(languageFile.getAbsolutePath(), langUrl);
                                    isNeedRefkeys.add("language_" + mLanguageCode);
                                }
                            }

                            // When the remote version is older than the stored one, nothing is
                            // queued and the else branch loads from disk.
                            if (downloadMaps.size() > 0) {
                                downloadLanguageFiles(context, downloadMaps, new Callable<Boolean>() {
                                    @Override
                                    public void call(Boolean value) {
                                        // On a false result the stored version stays as it was,
                                        // and initLanguages still runs with whatever is on disk.
                                        if (value) {
                                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言文件更新完成~");
                                            if (isNeedRefkeys.contains("languageVersionFile")) {
                                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "language version file updated~");
                                            }
                                            if (isNeedRefkeys.contains("language_" + mLanguageCode)) {// 替换存储的版本号，清理多余文件
                                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "language file updated~" + mLanguageCode);
                                                // The version is stored only after the language file
                                                // downloaded, so an interrupted download is retried
                                                // on the next check.
                                                SharedPreferencesUtil.put(context, "localization_language_tags_file", mLanguageCode, version);
                                                //删除老旧文件
                                                int newVersion = Integer.parseInt(version);
                                                // Removes the folders of versions 0 to new-1. For
                                                // new version 4 that is 0, 1, 2 and 3; absent ones
                                                // just make deleteDirectory log and return false.
                                                for (int i = 0; i < newVersion; i++) {
                                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除旧文件 oldVersion=" + i + " , newVersion=" + version);
                                                    LocalLanguageUrlContentUtil contentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, i + "", mLanguageCode + "_text");
                                                    String languageFileP = contentUtil.getLanguageFileOnlyPath();
                                                    deleteDirectory(context.getFilesDir().getAbsolutePath() + languageFileP);
                                                }
                                            }
                                        }
                                        // Blank content makes initLanguages re-read the listing
                                        // from disk, which is the freshly downloaded copy when the
                                        // listing was queued.
                                        initLanguages("", callback);
                                    }
                                });
                            } else {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言文件无需更新~");
                                // mLanguagesVersionMaps was already parsed from this same cached
                                // text above, so initLanguages keeps that map instead of parsing
                                // again.
                                initLanguages(localContent, callback);
                            }

                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未获取到对应语言代码文件" + mLanguageCode);
                            initLanguages("", callback);
                        }
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取线上文件失败，使用本地文件");
                        // Offline path: the cached listing and the last installed language file
                        // are used as they are.
                        initLanguages(localContent, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "语言文件版本检测异常：" + e.getMessage());
                    initLanguages("", callback);
                }
            }
        }).start();
    }

    /**
     * Fills the listing map, rebuilds the selectable list, loads the text for the stored version
     * of mLanguageCode, informs the language plugin and reports. Success, status "1", needs the
     * file to parse into a non-empty map; every other path reports "0".
     */
    private void initLanguages(String languageVersionContent, Callable<String> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "===init language===");
        try {
            // The listing is only re-parsed when the content is blank or no map is held yet;
            // non-blank content with a filled map keeps the current map.
            if (PreCheck.isAnyBlank(languageVersionContent)
                    || mLanguagesVersionMaps == null || mLanguagesVersionMaps.size() <= 0) {
                // Blank content means reading the cached listing from disk; non-blank content
                // without the poor-network text is parsed directly.
                if (PreCheck.isAnyBlank(languageVersionContent) ||
                        languageVersionContent.contains("您当前网络不佳，请稍后再试")) {
                    LocalLanguageUrlContentUtil contentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), "languageConfig");
                    String localContent = contentUtil.getLanguageVersionLocalContent();
                    if (!PreCheck.isAnyBlank(localContent)
                            && !languageVersionContent.contains("您当前网络不佳，请稍后再试")) {
                        mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(localContent);
                    }
                } else {
                    mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(languageVersionContent);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "本地语言版本文件已加载");
            }

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "===init language===初始化可供选择语言列表");
            // Rebuilt from scratch so codes from an earlier listing do not linger.
            mLanguagesCodeList = new ArrayList<>();
            if (mLanguagesVersionMaps != null && mLanguagesVersionMaps.size() > 0) {
                for (Object values : mLanguagesVersionMaps.keySet()) {
                    String langCode = values.toString();
                    // A listing entry without "name" appears with the text "null" as its display
                    // name.
                    LanguageTypeBean language = new LanguageTypeBean(langCode, String.valueOf(MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(langCode)).get("name")));
                    mLanguagesCodeList.add(language);
                }
            } else {
                // Without any listing, the spare language is the only choice offered.
                mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            }

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "===init language===加载对应语言包");
            // The stored version picks which versioned file is read; "0" is used when none is
            // stored.
            String currVersion = (String) SharedPreferencesUtil.get(mActivity.get(), "localization_language_tags_file", mLanguageCode, "0");
            LocalLanguageUrlContentUtil languageUrlContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, currVersion, mLanguageCode + "_text");
            String getLanContent = languageUrlContentUtil.getLanguageLocalContent();
            String result = "0";
            String msg = "fail";
            // A blank file read falls to the else branch below; a non-blank one that parses empty
            // takes the inner fallback paths.
            if (!PreCheck.isAnyBlank(getLanContent)) {
                Map<String, Object> maps = MapUtil.getInstance().getMapParams(getLanContent);
                if (maps != null && !maps.isEmpty()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取本地数据正常===");
                    result = "1";
                    msg = "success";
                    mLanguagesMaps = maps;

                    // The choice is persisted only after a good parse, so a later check with a
                    // blank code starts from a language that loaded.
                    SharedPreferencesUtil.put(mActivity.get(), "localization_language_tags_file", LANGUAGE_CHOOSE_TYPE, mLanguageCode);
                    mCurrentLanguageCode = mLanguageCode;
                } else {
                    // An empty parse with nothing loaded yet removes the unreadable folder, so the
                    // next check downloads it again. The bundled assets text is then loaded.
                    if (mLanguagesMaps == null || mLanguagesMaps.size() <= 0) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取本地数据失败，再次尝试备用数据===");
                        LocalLanguageUrlContentUtil contentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, currVersion, mLanguageCode + "_text");
                        String languageFileP = contentUtil.getLanguageFileOnlyPath();
                        deleteDirectory(mActivity.get().getFilesDir().getAbsolutePath() + languageFileP);
                        String assetsLan = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                        mLanguagesMaps = MapUtil.getInstance().getMapParams(assetsLan);
                        // The reported "result" still carries mLanguageCode even though the spare
                        // language's text is now in use.
                        mCurrentLanguageCode = mSpareLangCode;
                    } else {
                        // Existing text stays, but the unreadable folder is still removed; the
                        // equal-version branch of the next check then sees the file missing and
                        // downloads it again.
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "===获取本地数据失败，保持原数据不变===");
                        LocalLanguageUrlContentUtil contentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, currVersion, mLanguageCode + "_text");
                        String languageFileP = contentUtil.getLanguageFileOnlyPath();
                        deleteDirectory(mActivity.get().getFilesDir().getAbsolutePath() + languageFileP);
                    }
                }
            } else {
                // Nothing was read from disk: the assets text is used only if no translations are
                // held yet, otherwise the previous ones stay.
                if (mLanguagesMaps == null || mLanguagesMaps.size() <= 0) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "===本地数据为空，启动备用数据===");
                    String assetsLan = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                    mLanguagesMaps = MapUtil.getInstance().getMapParams(assetsLan);
                    mCurrentLanguageCode = mSpareLangCode;
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "===本地数据为空,回归之前的数据===");
                }
            }

            // init languages to AIHelp
            if (PlugManager.getInstance().isPlugSupport("Aihelp") && mActivity.get() != null) {
                // Sends the requested code as JSON {"lan": code} to the plugin registered under
                // that key, on every load whatever its outcome.
                Map<String, Object> aihelpLan = new HashMap<>();
                aihelpLan.put("lan", mLanguageCode);
                PlugManager.getInstance().getToolPlug("Aihelp", mActivity.get()).start(mActivity.get(), null, JsonUtil.getInstance().toJson(aihelpLan));
            }

            // The requested code, not mCurrentLanguageCode, goes into the "result" field.
            notify(result, msg, mLanguageCode, callback);
        } catch (final Exception e) {
            // Any failure switches to the assets text and reports status "0". If that also fails,
            // a restart message is reported and shown as a toast.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "initLanguages异常！！！！！ " + e.getMessage(), e);
            String msg;
            try {
                String assetsLan = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                mLanguagesMaps = MapUtil.getInstance().getMapParams(assetsLan);
                mCurrentLanguageCode = mSpareLangCode;
                msg = "初始化异常 采用备用文件:" + e.getMessage();
            } catch (Exception ex) {
                notify("0", "Error. Please restart the application. " + e.getMessage(), mLanguageCode, callback);
                final Activity activity = mActivity.get();
                if (activity != null) {
                    // Toast must be shown from the main thread, while this method runs on a worker
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error. Please restart the application.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return;
            }
            // Status stays "0" even though the assets text was loaded, so callers can tell a
            // fallback from a normal load.
            notify("0", msg, mLanguageCode, callback);
        }
    }

    /**
     * 设置当前语言
     *
     * @param langCode 语言编码
     */
    public void switchLanguage(Activity activity, String langCode, Callable<String> callback) {
        // Both fields must be set before the worker thread starts, since it reads them rather than
        // taking them as arguments.
        mLanguageCode = langCode;
        mActivity = new WeakReference<>(activity);
        checkLanguageVersionAndInit(callback);
    }

    /***
     * 获取访问协议支持列表 可选择语言列表
     * @param callback
     */
    public void getLanguageCodeList(final Callable<String> callback) {
        // Replaces mLanguagesCodeList and mLanguagesVersionMaps with the remote listing, so a
        // later initLanguages call with non-blank content keeps this map.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {     //获取线上的语言文件版本号和下载地址
                    LocalLanguageUrlContentUtil languageUrlContentUtil = new LocalLanguageUrlContentUtil(mActivity.get(), "languageConfig");
                    String languageVersionUrl = languageUrlContentUtil.getLanguageVersionUrl();
                    String langContent = HttpUtils.get(mConfigUrl + languageVersionUrl, "");
                    mLanguagesCodeList = new ArrayList<>();
                    if (!PreCheck.isAnyBlank(langContent)
                            && !langContent.contains("您当前网络不佳，请稍后再试")) {
                        mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(langContent);
                        if (mLanguagesVersionMaps != null && mLanguagesVersionMaps.size() > 0) {
                            for (Object value : mLanguagesVersionMaps.keySet()) {
                                String languageCode = value.toString();
                                LanguageTypeBean language = new LanguageTypeBean(languageCode, String.valueOf(MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(languageCode)).get("name")));
                                mLanguagesCodeList.add(language);
                            }
                        } else {
                            // An empty parsed listing offers fixed "en"/"English" rather than the
                            // spare fields.
                            mLanguagesCodeList.add(new LanguageTypeBean("en", "English"));
                        }
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "线上语言version文件获取失败，提供备用语言选择 " + mSpareLangCode);
                        mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                    }
                    if (callback != null) {
                        Gson gson = new Gson();
                        // The callback receives the list as a Gson JSON array of LanguageTypeBean,
                        // called on this worker thread.
                        callback.call(gson.toJson(mLanguagesCodeList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any error the list is reset to the spare language alone and still
                    // delivered.
                    mLanguagesCodeList = new ArrayList<>();
                    mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                    if (callback != null) {
                        Gson gson = new Gson();
                        callback.call(gson.toJson(mLanguagesCodeList));
                    }
                }
            }
        }).start();
    }

    /**
     * 获取系统语言
     *
     * @return
     */
    public String getSystemLanguage() {
        // Empty until switchLanguage has registered an Activity.
        return mActivity != null ? PhoneUtil.getLanguage(mActivity.get()) : "";
    }

    public String getCurrentLanguage() {
        // Can differ from the requested code after a fallback to the assets text.
        return mCurrentLanguageCode;
    }

    /**
     * 获取对应key的对应语言翻译
     *
     * @param key 字段
     * @return
     */
    public String getLanguageText(String key) {
        // A missing key and an empty table both give ""; a stored non-string value is turned into
        // text with String.valueOf.
        if (mLanguagesMaps != null && !mLanguagesMaps.isEmpty()) {
            if (mLanguagesMaps.get(key) == null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "无对应翻译");
                return "";
            } else {
                return String.valueOf(mLanguagesMaps.get(key));
            }
        } else {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言信息为空");
            return "";
        }
    }

    /**
     * Downloads the entries one by one on a new thread and stops at the first failure. The
     * callback gets true only if every entry succeeded: with two entries where the second fails,
     * it gets false and the first file stays on disk. With a null or empty map no thread starts
     * and the callback is never called.
     */
    private void downloadLanguageFiles(final Context context, final Map<String, String> tasks, final Callable<Boolean> callback) {
        if (tasks != null && tasks.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    for (Map.Entry<String, String> entry : tasks.entrySet()) {
                        try {
                            File file = new File(entry.getKey());
                            // Creates the versioned folder first, so the download has a directory
                            // to write into.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            // A null return from httpGetFile counts as a failed download.
                            if (HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5000) == null) {
                                throw new Exception("下载失败");
                            }
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, entry.getValue() + "：下载成功");
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, entry.getValue() + "：下载失败");
                            result = false;
                            // The break keeps result false, so one failure marks the whole batch
                            // as failed.
                            break;
                        }
                    }

                    if (callback != null) {
                        callback.call(result);
                    }
                }
            }).start();
        }
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String sPath) {
        // Deletes depth-first and stops at the first entry that cannot be removed, leaving the
        // rest in place. It returns true only when the folder itself is gone.
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除目录失败:" + sPath + "不存在");
            return false;
        }
        // Stays true for an empty folder, so the folder is then removed directly.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        // Any failed child means the parent is kept, because File.delete cannot remove a non-empty
        // directory.
        if (!flag) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Copy_Delete.deleteDirectory: 删除目录" + sPath + "成功！");
            return true;
        } else {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除目录：" + sPath + "失败！");
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件路径
     * @return 单个文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath) {
        // Returns false for a missing path or a non-file as well as for a failed delete, which
        // makes deleteDirectory stop.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "del : " + filePath);
        File file = new File(filePath);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "file.exists() :" + file.exists() + " , file.isFile():" + file.isFile());
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                BaseUtil.logDebugMsg("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * result holds a language code here. status is "1" or "0".
     */
    private void notify(String status, String describe, String result, Callable<String> callback) {
        // Builds {"status", "msg", "result"} for the per-call callback. The global listener gets
        // the same map with "cType" added. If serializing or a callback throws, the per-call
        // callback gets only the exception message, not JSON.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            map.put("msg", describe);
            map.put("result", result);
            if (callback != null) {
                callback.call(JsonUtil.getInstance().toJson(map));
            }

            if (mGlobalCallback != null) {
                // Added after the per-call JSON was built, so only the global listener sees
                // "cType".
                map.put("cType", "LocalizationLanguageCallback");
                mGlobalCallback.call(JsonUtil.getInstance().toJson(map));
            }
        } catch (Throwable throwable) {
            if (callback != null) {
                callback.call(throwable.getMessage());
            }
        }
    }

}
