/*
 * Holds process-wide SDK settings in a lazily created singleton. initConfig first loads a verified
 * local copy, then on a background thread fetches a signed, DES-encrypted config from the server
 * in up to three attempts. It flattens whichever config it uses into URL fields and five
 * name/value maps, and saves a newer server copy to internal storage. The plug, channel and pay
 * maps hold JSON text that the getters parse on each call, and many helpers (help e-mail, protocol
 * address, gzone settings) read plug entries with built-in defaults. Privacy-consent state is kept
 * in shared preferences and in encrypted per-policy record files, and consent and installed-app
 * reports are posted to the log-monitor URL.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.StringUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkConfigManager {
    /**
     * The flags and URLs from recordBattery down to languageUrl are overwritten by parseSdkConfig.
     * They stay null until a config has been parsed or a setter has been called.
     */
    private String recordBattery;
    private String checkSim;//是否检测sim卡
    private String payUrl;
    private String mPlatform;
    private DeviceInfoBean deviceInfoBean;
    private boolean supportOversea;

    /**
     * File name, inside the PRITATIX_FILE_PATH folder under the internal files directory, where
     * initConfig saves the raw server response and getLocalSdkConfig reads it back.
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";
    /**
     * Milliseconds counted from just before the first fetch. It is checked only after a failed
     * attempt, so it never interrupts a request in progress; once it is exceeded the local config
     * is applied while the remaining attempts still run.
     */
    public static final int TIMEOUT_DEFAULT = 3000;
    /**
     * Codes passed to the initConfig callback. STATUS_SUCCESS is sent whether the server config or
     * the local config ended up applied, and STATUS_INVALID when no local config could be built;
     * initConfig never sends STATUS_FAIL.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_INVALID = 2;

    private String loginUrl;
    private String accountUrl;
    private String kernelUrl;
    /**
     * Unlike its neighbours, parseSdkConfig never sets this field; only setLogmonitorUrl does.
     * Both report methods post to it.
     */
    private String logmonitorUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String backupLoginUrl1;
    private String backupLoginUrl2;
    private String backupPayUrl1;
    private String backupPayUrl2;
    private String languageUrl;

    /**
     * Config read from the saved file or the properties. Its token is compared with the server
     * token to decide whether the server response must be written to disk.
     */
    private SdkConfig mLocalSdkConfig;

    /**
     * Set at the end of initConfig's thread, so it stays null until that thread finishes. It is
     * never set when initConfig stops early with STATUS_INVALID.
     */
    private String mApkSign;

    /**
     * 通用设备ID
     */
    private String mOaid = "";
    private String mGaid = "";
    /**
     * Numeric code kept beside the OAID; this class only stores it and returns it.
     */
    private int mOaidCode;

    private boolean mIsShowSeaPolicy = false;//控制隐私政策弹窗状态
    private boolean mIsShowSeaYuenanRegister = false;//控制是否显示亚国gzone注册弹窗

    /**
     * Switches the protocol URL logic to the gzone page names and the gzone default address; it
     * changes only through setYuenanGzone.
     */
    private boolean mIsGzone = false;

    private SdkConfigManager() {

    }

    /**
     * Initialization-on-demand holder: the JVM initializes this nested class, and so builds the
     * single instance, on the first getInstanse call.
     */
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    public static SdkConfigManager getInstanse() {
        return SdkConfigManagerHolder.INSTANCE;
    }

    /**
     * Read from the properties once, when the singleton is built. The config URL, the
     * bundled-config key and the report payloads all use these values.
     */
    private String mGame = PropertiesUtil.getPropertiesValue("game");
    private String mChannelNo = PropertiesUtil.getPropertiesValue("channelType");

    private Map<String, String> appInfo;

    /**
     * Filled by parseSdkConfig from the config's named lists. The maps are never cleared, so
     * parsing a second config overwrites the keys it shares with the first and keeps the rest. For
     * example, when initConfig parses local then server config, keys that exist only in the local
     * config remain.
     */
    private Map<String, String> mUrlApiMap = new HashMap<String, String>();
    private Map<String, String> mPlugConfigMap = new HashMap<String, String>();
    private Map<String, String> mChannelConfigMap = new HashMap<String, String>();
    private Map<String, String> mPayConfigMap = new HashMap<String, String>();
    private Map<String, String> mValueConfigMap = new HashMap<String, String>();

    /**
     * Loads settings asynchronously, and the callback runs on the worker thread at most once.
     * Trace: attempt one fails at 1 s and attempt two fails at 3.5 s, so the local config is
     * parsed and STATUS_SUCCESS is sent; attempt three then succeeds and its config is parsed over
     * the local one with no second callback. If all three attempts fail within 3 s, the local
     * config is applied after the third.
     */
    public void initConfig(final Context context, final Callable<Integer> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses a local config from an earlier call or from loadLocalSdkConfig instead of
                // reading it again.
                if (mLocalSdkConfig == null) {
                    //先读取本地配置
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }
                if (mLocalSdkConfig == null) {
                    if (callback != null) {
                        callback.call(STATUS_INVALID);
                    }
                    return;
                }
                // The request URL is <base>/<game>/<version>, with the version looked up under the
                // properties key <game>_version. The base comes from sdkConfigUrl, or from
                // AesUtil.decrypt when that key is empty.
                String version = PropertiesUtil.getPropertiesValue(mGame + "_version");
                String configUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
                if (TextUtils.isEmpty(configUrl)) {
                    configUrl = AesUtil.decrypt("");
                }
                StringBuffer sdkConfigUrl = new StringBuffer();
                sdkConfigUrl.append(configUrl);
                sdkConfigUrl.append("/");
                sdkConfigUrl.append(mGame);
                sdkConfigUrl.append("/");
                sdkConfigUrl.append(version);
                long now = new Date().getTime();
                String configStr = "";
                SdkConfig sdkConfig = null;
                boolean isCallback = false;
                // Up to three fetches; the first response that passes verification is parsed and
                // ends the loop.
                for (int i = 0; i < 3; i++) {
                    configStr = HttpUtils.get(sdkConfigUrl.toString(), "");
                    sdkConfig = verifyAndGetConfig(configStr);
                    if (sdkConfig != null) {
                        //使用当前配置
                        parseSdkConfig(sdkConfig);
                        if (!isCallback && callback != null) {
                            isCallback = true;
                            callback.call(STATUS_SUCCESS);
                        }
                        break;
                    }
                    if (!isCallback) {
                        // The fallback fires on the last attempt or once the timeout has passed.
                        // isCallback makes sure the fallback is applied only once.
                        if (i == 2 || (new Date().getTime() - now >= TIMEOUT_DEFAULT)) {
                            isCallback = true;
                            //使用本地配置
                            parseSdkConfig(mLocalSdkConfig);
                            if (callback != null) {
                                callback.call(STATUS_SUCCESS);
                            }
                        }

                    }
                }
                // Writes the raw server text only when its token differs from the local one. Both
                // paths build the token as an MD5 of the encrypted payload plus G_1, so a server
                // copy identical to the bundled or saved config is not written again. A failed
                // save is only printed.
                if (sdkConfig != null && !sdkConfig.getToken().equals(mLocalSdkConfig.getToken())) {
                    String configPath = context.getFilesDir().getPath() + "/" + BaseConstantUtil.PRITATIX_FILE_PATH;// 保存的路径
                    try {
                        FileUtil.saveData(configStr, configPath, SDKCONFIG_SAVE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mApkSign = ApkUtil.getApkFileSign(context);
            }
        });
        thread.start();
    }

    /**
     * Accepts a JSON envelope with the fields token and SdkConfig. The token must equal the MD5 of
     * the SdkConfig string followed by G_1; the string is then DES-decrypted, parsed with Gson,
     * and given the token. Returns null for null input, the network-error text, no map from
     * JsonUtil, a token mismatch, failed decryption or a Gson error.
     */
    private SdkConfig verifyAndGetConfig(String sdkConfigStr) {
        SdkConfig sdkConfig = null;
        if (sdkConfigStr == null || sdkConfigStr.contains("您当前网络不佳，请稍后再试")) {
            return null;
        }
        Map<String, Object> map = JsonUtil.fromJson(sdkConfigStr);
        if (map != null) {
            String token = StringUtil.getString(map.get("token"));
            String configStr = StringUtil.getString(map.get("SdkConfig"));
            String md5Token = MD5Util.getMD5(configStr + BaseConstantUtil.G_1);
            if (md5Token != null && md5Token.equals(token)) {
                //token有效
                String decryConfig = DesUtil.decryptConfig(configStr);
                if (decryConfig != null) {
                    try {
                        sdkConfig = JsonUtil.getInstance().fromJson(decryConfig, SdkConfig.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The token is attached so that initConfig can compare the server config with
                    // the local one.
                    if (sdkConfig != null) {
                        sdkConfig.setToken(token);
                    }
                }
                return sdkConfig;
            }
        }
        return sdkConfig;
    }

    /**
     * Prefers the copy saved by initConfig, verified the same way as a server response. Any read
     * or verification failure falls through to the encrypted config stored in the properties under
     * the game name. That bundled copy has no token, so one is computed with the same MD5 formula.
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        SdkConfig sdkConfig = null;
        String configPath = context.getFilesDir().getPath() + "/" + BaseConstantUtil.PRITATIX_FILE_PATH;// 保存的路径
        try {
            String configStr = FileUtil.loadData(configPath, SDKCONFIG_SAVE_FILE);
            sdkConfig = verifyAndGetConfig(configStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdkConfig == null) {
            String key = mGame;
            String configStr = PropertiesUtil.getPropertiesValue(key);
            String decryConfig = DesUtil.decryptConfig(configStr);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的默认配置：" + decryConfig);
            if (decryConfig != null) {
                try {
                    sdkConfig = JsonUtil.getInstance().fromJson(decryConfig, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sdkConfig != null) {
                    sdkConfig.setToken(MD5Util.getMD5(configStr + BaseConstantUtil.G_1));
                }
            }
        }
        return sdkConfig;
    }

    /**
     * Copies every URL and flag, overwriting earlier values even with null, then merges each named
     * list into its map. A null list leaves its map untouched.
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logUrl = sdkConfig.getLogUrl();
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        backupLoginUrl1 = sdkConfig.getBackupLoginUrl1();
        backupLoginUrl2 = sdkConfig.getBackupLoginUrl2();
        backupPayUrl1 = sdkConfig.getBackupPayUrl1();
        backupPayUrl2 = sdkConfig.getBackupPayUrl2();
        recordBattery = sdkConfig.getRecordBattery();
        checkSim = sdkConfig.getCheckSim();
        languageUrl = sdkConfig.getLanguageUrl();
        if (sdkConfig.getUrlApis() != null) {
            for (SdkConfig.Config config : sdkConfig.getUrlApis()) {
                mUrlApiMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getChannels() != null) {
            for (SdkConfig.Config config : sdkConfig.getChannels()) {
                mChannelConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getPlugs() != null) {
            for (SdkConfig.Config config : sdkConfig.getPlugs()) {
                mPlugConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getPayWays() != null) {
            for (SdkConfig.Config config : sdkConfig.getPayWays()) {
                mPayConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config config : sdkConfig.getResValues()) {
                mValueConfigMap.put(config.getName(), config.getValue());
            }
        }
    }

    /**
     * Synchronous form of initConfig's first step: no network request and no callback. The result
     * is also cached in mLocalSdkConfig, where a later initConfig reuses it.
     */
    public void loadLocalSdkConfig(Context context) {
        mLocalSdkConfig = getLocalSdkConfig(context);
        if (mLocalSdkConfig != null) {
            parseSdkConfig(mLocalSdkConfig);
        }
    }

    public String getUrlApi(String key) {
        return mUrlApiMap.get(key);
    }

    /**
     * Adds or overrides an entry. A later parseSdkConfig replaces it if that config has an entry
     * with the same name.
     */
    public void setUrlApi(String key, String value) {
        mUrlApiMap.put(key, value);
    }

    /**
     * A non-empty config value wins. Null or empty falls back to the string resource named by key,
     * read through ResUtil.
     */
    public String getResValue(Context context, String key) {
        if (!TextUtils.isEmpty(mValueConfigMap.get(key))) {
            return mValueConfigMap.get(key);
        } else {
            return ResUtil.getString(context, key);
        }
    }

    /**
     * Channel, plug and pay values are JSON text parsed on every call. When parsing gives null, a
     * new empty map is returned, so callers need not check for null. Edits to the returned map
     * never reach the stored text.
     */
    public Map<String, Object> getChannelConfig(String key) {
        Map<String, Object> config = JsonUtil.fromJson(mChannelConfigMap.get(key));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, key + "");
            return new HashMap<String, Object>();
        }
        return config;
    }

    public Map<String, Object> getPlugConfig(String key) {
        Map<String, Object> config = JsonUtil.fromJson(mPlugConfigMap.get(key));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置" + key);
            return new HashMap<String, Object>();
        }
        return config;
    }

    public Map<String, Object> getPayConfig(String key) {
        Map<String, Object> config = JsonUtil.fromJson(mPayConfigMap.get(key));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, key + "");
            return new HashMap<String, Object>();
        }
        return config;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        String url = "";
        if (TextUtils.isEmpty(helpUrl)) {
            return url;
        }
        return helpUrl.replace("http://", "https://");
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getLanguageUrl() {
        return languageUrl;
    }

    public void setLanguageUrl(String languageUrl) {
        this.languageUrl = languageUrl;
    }

    public String getGame() {
        return mGame;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getApkSign() {
        return mApkSign;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    public void setGaid(String gaid) {
        mGaid = gaid;
    }

    public String getGaid() {
        return mGaid;
    }

    public int getOaidCode() {
        return mOaidCode;
    }

    public void setOaidCode(int oaidCode) {
        mOaidCode = oaidCode;
    }

    /**
     * Reads a boolean from the named preference file, false when absent. addAgreePrivacyPolicy
     * sets it to true and cancelPrivacyPolicy removes it.
     */
    public boolean isPrivacyPolicyExist(Activity activity, String fileName, String key) {
        return (boolean) (SharedPreferencesUtil.get(activity, fileName, key, false));
    }

    /**
     * Same flag check, against a fixed key, through the SharedPreferencesUtil overload that takes
     * no file name.
     */
    public boolean isPrivacyPolicyExist(Activity activity) {
        return (boolean) (SharedPreferencesUtil.get(activity, "policy_exist_type_23", false));
    }

    public void addAgreePrivacyPolicy(Activity activity, String fileName, String key) {
        SharedPreferencesUtil.put(activity, fileName, key, true);
    }

    /**
     * After the key is removed, the three-argument isPrivacyPolicyExist returns its false default
     * again. Errors are only printed.
     */
    public void cancelPrivacyPolicy(Activity activity, String fileName, String key) {
        try {
            SharedPreferencesUtil.remove(activity, fileName, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record file named <game>_<policyType> holds DES-encrypted text: comma-separated entries,
     * each the channel number followed by a yyyy-MM-dd date. Returns true when any entry starts
     * with the current channel number; the date part is not compared. An empty file, text that
     * decrypts to empty, or any exception gives false, and the last two cases also delete the
     * file.
     */
    public boolean isPrivacyPolicyReport(String policyType) {
        boolean result = false;
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        String key = game + "_" + policyType;
        try {
            String policyReport = FileUtil.loadPritatixData(key);
            if (TextUtils.isEmpty(policyReport)) {
                return result;
            }
            String policyDate = DesUtil.decrypt(policyReport);
            if (TextUtils.isEmpty(policyDate)) {
                FileUtil.deletePritatixFile(key);
                return result;
            }
            String[] allPolicy = policyDate.split(",");
            for (String policy : allPolicy) {
                if (policy.startsWith(channelNo)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(key);
        }
        return result;
    }

    public void addAgreePrivacyPolicyRecord(String policyType) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        String key = game + "_" + policyType;
        // Each entry stores the date two years ahead of now, written directly after the channel
        // number with no separator.
        Calendar calendar = new GregorianCalendar();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 2);// 增加两年
        date = calendar.getTime();
        String currentDate = channelNo;
        currentDate += DateUtil.getTimeFormat(date, "yyyy-MM-dd");
        try {
            String policyReport = FileUtil.loadPritatixData(key);
            String allDate = null;
            // Appends to whatever the file held without looking for an existing entry, so repeated
            // agreement adds duplicates. A missing or undecryptable file starts a new one-entry
            // list. The whole list is re-encrypted and saved.
            if (!TextUtils.isEmpty(policyReport)) {
                allDate = DesUtil.decrypt(policyReport);
            }
            if (!TextUtils.isEmpty(allDate)) {
                allDate = allDate + "," + currentDate;
            } else {
                allDate = currentDate;
            }
            allDate = DesUtil.encrypt(allDate);
            FileUtil.savePritatixData(allDate, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry that starts with the channel number. For a later entry, e.g.
     * list A,B,C with B matching, the text ,B is removed to give A,C. String.replace removes each
     * occurrence of the replaced text. Text that decrypts to empty deletes the file.
     */
    public void cancelPrivacyPolicyRecord(String policyType) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelNo = PropertiesUtil.getPropertiesValue("channelType");
        String key = game + "_" + policyType;
        try {
            String policyReport = FileUtil.loadPritatixData(key);
            if (TextUtils.isEmpty(policyReport)) {
                return;
            }
            String policyDate = DesUtil.decrypt(policyReport);
            if (TextUtils.isEmpty(policyDate)) {
                FileUtil.deletePritatixFile(key);
                return;
            }
            String[] allPolicy = policyDate.split(",");

            for (int i = 0; i < allPolicy.length; i++) {
                String policy = allPolicy[i];
                if (policy.startsWith(channelNo)) {
                    if (i == 0) {
                        policyDate = policyDate.replace(policy, "");
                        if (allPolicy.length > 1) {
                            // Drops the comma left in front of the next entry, e.g. A,B with A
                            // matching becomes ,B and then B. A sole entry leaves an empty string,
                            // with no comma to drop.
                            policyDate = policyDate.substring(1);
                        }
                    } else {
                        policyDate = policyDate.replace("," + policy, "");
                    }
                    // Saves only when an entry matched; otherwise the file is left as it was.
                    policyDate = DesUtil.encrypt(policyDate);
                    FileUtil.savePritatixData(policyDate, key);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a consent event. node is 2 for allow and 1 for deny, extInfo is itself a JSON string
     * of click and type, and sign is the MD5 of updateTime followed by REPORT_SIGN_KEY. userBean
     * must be non-null, since its sid is read at once.
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isAllow, String clickKey, String type, final Callable callable) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel", mChannelNo);
        map.put("account", userBean.getSid());
        map.put("gameCode", mGame);

        map.put("node", isAllow ? "2" : "1");

        Map<String, String> extInfo = new HashMap<String, String>();
        extInfo.put("click", clickKey);
        extInfo.put("type", type);
        map.put("extInfo", JsonUtil.getInstance().toJson(extInfo));

        Date currentDate = new Date();
        String updateTime = DateUtil.getTimeFormat(currentDate, "yyyy-MM-dd HH:mm:ss");
        map.put("updateTime", updateTime);
        map.put("version", "1.0");
        map.put("sign", MD5Util.getMD5(updateTime + BaseConstantUtil.REPORT_SIGN_KEY));

        // The whole map is sent as one form field, params, whose value is JSON text.
        String result = String.format("params=%s", ObjectUtil.toJson(map));

        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLogmonitorUrl() + "",
                result, new Callable<String>() {
                    @Override
                    public void call(String param) {
                        // The callable is called with null only after a non-blank response parses,
                        // whatever its status. A blank response or a parse error skips it.
                        if (PreCheck.isAnyBlank(param)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                            return;
                        }
                        try {
                            BaseBean baseBean = JsonUtil.getInstance().fromJson(param, BaseBean.class);
                            if (baseBean == null || !"success".equals(baseBean.getStatus())) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                            } else {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                            }
                            if (null != callable) {
                                callable.call(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Does nothing unless setAppInfo has supplied a non-empty map and ApkUtil.getInstallApp
     * returns a non-blank package name for it. The sign is the lower-case MD5 of game, package,
     * sid, checkTime and G_2, joined in that order. screenDpi actually carries width x height in
     * pixels, e.g. 1080x2340. Any exception, including one from a null userBean, is logged and
     * dropped.
     */
    public void reportAppInfo(Activity activity, UserBean userBean) {
        try {
            Map<String, String> app = getAppInfo();
            if (app == null || app.isEmpty()) {
                return;
            }
            String packageName = ApkUtil.getInstallApp(activity, app);
            if (PreCheck.isAnyBlank(packageName)) {
                return;
            }
            String openid = userBean.getSid();
            String sdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            String url = getLogmonitorUrl() + BaseConstantUtil.REPORT_VIOLATION_APP_API;
            String checkTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String sign = MD5Util.getMd5(getGame() + packageName + openid + checkTime + SdkConstant.G_2).toLowerCase();
            Map<String, String> params = new HashMap<String, String>();
            params.put("packageNo", packageName);
            params.put("gameCode", getGame());
            params.put("channelNo", getChannelNo());
            params.put("sid", openid);
            params.put("checkTime", checkTime);
            params.put("gameVersion", ApkUtil.getVersionName(activity));
            params.put("sdkVersion", sdkVersion);
            params.put("osVersion", PhoneUtil.getOsVersion());
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            String screenDpi = dm.widthPixels + "x" + dm.heightPixels;
            params.put("screenDpi", screenDpi);
            params.put("sign", sign);

            doReportAppInfo(activity, url, params, openid, packageName);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread whose only work is the asyncPost call. The response is used only if it is
     * non-blank and lacks the network-error text. A success status is only logged.
     */
    private void doReportAppInfo(final Activity context, final String url, final Map params, final String openId, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String param) {
                        if (PreCheck.isAnyBlank(param) || param.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(param);
                            String status = object.getString("status");
                            if ("success".equals(status)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                            }
                        } catch (Exception e) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * whether this policy is agreed
     */
    public boolean isSeaPolicyAgreementReport(Activity activity, String key) {
        // Flags live in the preference file oversea_first_policy_tags_file, under policyReport_
        // followed by the key, and default to false.
        return (boolean) (SharedPreferencesUtil.get(activity, "oversea_first_policy_tags_file", "policyReport_" + key, false));
    }

    /**
     * whether first dialog exist
     */
    public boolean isSeaFirstPolicyExist(Activity activity) {
        // Same preference file with a fixed key; the result is false until some code stores true.
        return (boolean) (SharedPreferencesUtil.get(activity, "oversea_first_policy_tags_file", "oversea_first_policy_is_dialog_exist", false));
    }


    /**
     * Map handed to ApkUtil.getInstallApp by reportAppInfo; null until setAppInfo is called.
     */
    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    //权限映射表
    public Map<String, PrivacyPermissionBean> mPrivacyPermission;

    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";

    /**
     * 获取权限map
     */
    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context) {
        // Parsed once and cached in the public field. If Gson yields null, the file is read again
        // on the next call; a caller may also replace the field directly.
        if (mPrivacyPermission == null) {
            String localPermissions = FileUtil.readJsonFile("permissions.json", context);
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, PrivacyPermissionBean>>() {
            }.getType();
            mPrivacyPermission = gson.fromJson(localPermissions, type);
        }
        return mPrivacyPermission;
    }

    //海外支持网络
    public boolean isSupportOversea() {
        return supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    // 海外服务邮箱号
    private String mHelperEmail;
    // 默认海外服务邮箱号
    private final String mDefaultHelperEmail = "support@service.example";

    /**
     * Cached after the first lookup. It uses the plug entry emailAddress's field ltSeaHelper when
     * set, and the built-in default otherwise. String.valueOf turns a missing field into the text
     * "null" rather than a Java null, so that text reaches the isAnyBlankOrNull check. An
     * exception returns the default without caching it.
     */
    public String getHelperEmail() {
        try {
            if (PreCheck.isAnyBlank(mHelperEmail)) {
                Map<String, Object> emailAddress = getPlugConfig("emailAddress");
                if (emailAddress == null || emailAddress.isEmpty()) {
                    mHelperEmail = mDefaultHelperEmail;
                    return mDefaultHelperEmail;
                }
                String email = String.valueOf(emailAddress.get("ltSeaHelper"));
                if (PreCheck.isAnyBlankOrNull(email)) {
                    mHelperEmail = mDefaultHelperEmail;
                } else {
                    mHelperEmail = email;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mDefaultHelperEmail;
        }
        return mHelperEmail;
    }

    // 默认url--使用线上配置
    private final String mDefaultProtocolsUrl = AesUtil.aesDecrypt("");

    //默认亚国服协议链接地址
    private final String mDefaultYuenanProtocolsUrl = BaseConstantUtil.LT_SEA_YUENAN_PROTOCOL_URL;

    //获得对应格式的url
    public String getPrivacyProtocolUrl(Context context, int viewType) {
        // viewType 1 selects privacy; any other value selects user in gzone mode and agreement
        // otherwise. Gzone mode always uses <address>/<page>-<lang>.html. Otherwise, below Android
        // 7.0 the bundled asset page is used. From 7.0 on, <address>/<page>?lang=<lang> is used
        // unless getProtocolAddress is blank. Trace: viewType 2, language fr, API 30, address A
        // gives A/agreement?lang=fr.
        String mCurrentLang = LocalLanguageUtil.getInstance().getCurrentLanguage();
        String viewPosition;
        if (viewType == 1) {
            viewPosition = "privacy";
        } else {
            if (isYuenanGzone()) {//跳转到亚国服地址
                viewPosition = "user";
            } else {//使用传统地址
                viewPosition = "agreement";
            }
        }
        if (isYuenanGzone()) {
            //亚国服---使用线上html5地址
            String url = getProtocolAddress() + "/" + viewPosition + "-" + mCurrentLang + ".html";
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "==========使用线上配置==========" + url);
            return url;
        }

        String url;
        // 小于7.0使用本地文件
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Bundled pages fall back to the en folder when no asset folder matches the current
            // language.
            if (isFileExists(context, mCurrentLang)) {
                url = "file:///android_asset/html/localProtocols/" + mCurrentLang + "/" + viewPosition + ".html";
            } else {
                url = "file:///android_asset/html/localProtocols/en/" + viewPosition + ".html";
            }
        } else {
            //使用线上html5地址
            String address = getProtocolAddress();
            // Blank when protocolConfig sets open to 2, or when the default address itself is
            // blank.
            if (!PreCheck.isAnyBlank(address)) {
                url = address + "/" + viewPosition + "?lang=" + mCurrentLang;
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "==========使用线上配置==========" + url);
            } else {
                //使用文件
                if (isFileExists(context, mCurrentLang)) {
                    url = "file:///android_asset/html/localProtocols/" + mCurrentLang + "/" + viewPosition + ".html";
                } else {
                    url = "file:///android_asset/html/localProtocols/en/" + viewPosition + ".html";
                }
            }
        }
        return url;
    }


    /**
     * 获得协议地址
     */
    private String getProtocolAddress() {
        // Starts from the default address, switched to the gzone default in gzone mode. The plug
        // entry protocolConfig can then change it: open equal to 2 returns "" to request local
        // files, a present non-blank protocolUrl replaces the default, and a missing config or URL
        // keeps it. open is checked first, so it wins even when protocolUrl is set.
        String url = mDefaultProtocolsUrl;//先取默认地址
        try {
            //亚国服
            if (isYuenanGzone()) {
                url = mDefaultYuenanProtocolsUrl;
            }
            Map<String, Object> protocolConfig = getPlugConfig("protocolConfig");
            if (protocolConfig == null || protocolConfig.isEmpty()) {
                //配置为空，则使用默认地址
                return url;
            }
            // open为2时返回空，使用本地文件
            String open = String.valueOf(protocolConfig.get("open"));
            String protocolUrl = String.valueOf(protocolConfig.get("protocolUrl"));
            if ("2".equals(open)) {//本地
                return "";
            } else {
                // The null check catches a missing field, which String.valueOf above turned into
                // the text "null".
                if (protocolConfig.get("protocolUrl") == null || PreCheck.isAnyBlankOrNull(protocolUrl)) {
                    return url;//使用默认地址
                } else {
                    return protocolUrl;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Compares the language exactly against the folder names under html/localProtocols in the
     * assets, so zh would not match a folder named zh-CN. A listing error gives false.
     */
    private boolean isFileExists(Context context, String language) {
        try {
            boolean result = false;
            String[] dic = context.getAssets().list("html/localProtocols");
            if (dic != null && dic.length > 0) {
                for (String s : dic) {
                    if (s.equals(language)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * checkLang	需要检测的语言，多个使用英文字符 , 号分隔，“all” 表示全部
     * */
    public boolean isNeedCheckPrivacy() {
        // Returns true when protocolConfig's checkLang lists all or the exact current language,
        // e.g. en,fr with fr as the current language. Entries are not trimmed, so in en, fr the
        // entry " fr" does not match fr. A missing config, a blank list, a blank current language
        // or an exception gives false.
        try {
            Map<String, Object> protocolConfig = getPlugConfig("protocolConfig");
            if (protocolConfig == null || protocolConfig.isEmpty()) {
                return false;
            }
            String checkLang = String.valueOf(protocolConfig.get("checkLang"));
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "checkLang：" + checkLang);
            if (PreCheck.isAnyBlankOrNull(checkLang)) {
                return false;
            }
            String[] langs = checkLang.split(",");
            String nowLang = LocalLanguageUtil.getInstance().getCurrentLanguage();
            if (langs == null || langs.length <= 0 || PreCheck.isAnyBlank(nowLang)) {
                return false;
            }
            for (String s : langs) {
                if ("all".equals(s)) {
                    return true;
                } else {
                    if (nowLang.equals(s)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * These flags live only in memory and are not saved, so each new process starts with them
     * false.
     */
    public boolean isThisTimeShowSeaPolicy() {
        return mIsShowSeaPolicy;
    }

    public void setThisTimeShowSeaPolicy(boolean isShow) {
        mIsShowSeaPolicy = isShow;
    }

    public void setThisTimeShowSeaYuenanRegister(boolean isShow) {
        mIsShowSeaYuenanRegister = isShow;
    }

    public boolean isThisTimeShowSeaYuenanRegister() {
        return mIsShowSeaYuenanRegister;
    }

    public void setYuenanGzone(boolean isGzone) {
        mIsGzone = isGzone;
    }

    public boolean isYuenanGzone() {
        return mIsGzone;
    }

    /**
     * 是否打开亚国gzone检测
     *
     * @return true 打开
     */
    public boolean isOpenYuenanCheck() {
        // Only the exact text 1 in gzoneCheck's open field turns the check on; a missing field or
        // any other value leaves it off.
        boolean result = false;
        try {
            Map<String, Object> gzoneCheck = getPlugConfig("gzoneCheck");
            if (gzoneCheck == null || gzoneCheck.isEmpty()) {
                return result;
            }
            String open = String.valueOf(gzoneCheck.get("open"));
            result = "1".equals(open);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * 获取亚国应用appkey
     */
    public String getYuenanGzoneAppKey() {
        // Returns the empty string when gzoneCheck or its appKey is absent or blank, so callers
        // test for empty, not for null.
        String result = "";
        try {
            Map<String, Object> gzoneCheck = getPlugConfig("gzoneCheck");
            if (gzoneCheck == null || gzoneCheck.isEmpty()) {
                return result;
            }
            String appKey = String.valueOf(gzoneCheck.get("appKey"));
            if (PreCheck.isAnyBlankOrNull(appKey)) {
                return result;
            }
            return appKey;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * 亚国服上报游戏合规性安全审查地址
     */
    public String getYuenanGzoneReportUrl() {
        // Falls back to the built-in report URL when gzoneCheck or its reportUrl is absent or
        // blank, or when an exception occurs.
        String url = BaseConstantUtil.LT_SEA_YUENAN_GZONE_REPORT_URL;
        try {
            Map<String, Object> gzoneCheck = getPlugConfig("gzoneCheck");
            if (gzoneCheck == null || gzoneCheck.isEmpty()) {
                // 空-使用默认地址
                return url;
            }
            String reportUrl = String.valueOf(gzoneCheck.get("reportUrl"));
            if (PreCheck.isAnyBlankOrNull(reportUrl)) {
                return url;
            }
            return reportUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 亚国服用户注册表单地址
     */
    public String getYuenanGzoneRegisterFormUrl() {
        // Returns the empty string when gzoneCheck or its formUrl is absent or blank.
        String result = "";
        try {
            Map<String, Object> gzoneCheck = getPlugConfig("gzoneCheck");
            if (gzoneCheck == null || gzoneCheck.isEmpty()) {
                return result;
            }
            String formUrl = String.valueOf(gzoneCheck.get("formUrl"));
            if (PreCheck.isAnyBlankOrNull(formUrl)) {
                return result;
            }
            return formUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * 亚国服注册页加载时间
     *
     * @return 毫秒
     */
    public int getYuenanGzoneRegisterLoadTime() {
        // Milliseconds, defaulting to GZONE_DEFALT_TIME. A value that Integer.parseInt rejects,
        // such as 1500.0 or plain text, throws and returns the default; 1500 returns 1500.
        int result = BaseConstantUtil.GZONE_DEFALT_TIME;
        try {
            Map<String, Object> gzoneCheck = getPlugConfig("gzoneCheck");
            if (gzoneCheck == null || gzoneCheck.isEmpty()) {
                return result;
            }
            String loadTime = String.valueOf(gzoneCheck.get("loadTime"));
            if (PreCheck.isAnyBlankOrNull(loadTime)) {
                return result;
            }
            return Integer.parseInt(loadTime);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }


}
