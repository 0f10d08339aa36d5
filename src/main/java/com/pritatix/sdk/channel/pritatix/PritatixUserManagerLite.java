/*
 * Keeps the SDK's signed-in account and its guest account, in memory and on disk. The signed-in
 * user lives in mUserBean with a check string built from its username and sid, and an encrypted
 * JSON copy is stored in preferences under AUTO_USER for auto login; getAutoLoginUser reads that
 * copy back and userLogout clears both. Guest credentials are cached in mGuestName and mGuestPwd
 * and written as device-key-encrypted JSON to two files, one under the FilesDir environment path
 * and one under a game-specific name. loadGuestUser, which the singleton's constructor runs first,
 * restores the credentials and rewrites any copy that is missing or unreadable. Saved account
 * history and passwords come from DbUtil's default database, with the guest name filtered out.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PritatixUserManagerLite {
    /**
     * Preferences file that holds the AUTO_USER entry written by saveNewUser.
     */
    private static final String CONFIG_FILE_NAME = "pritatix";

    /**
     * Name of the internal guest copy, written under the FilesDir environment path.
     */
    private static final String GUEST_STORE_FILE = "pritatix.data";

    /**
     * Template for the external guest file name: with a game value of "abc", mGuestStoreFile
     * becomes "data-abc.txt".
     */
    private static final String PRITATIX_FILE_NAME = "data-game.txt";

    private static final String PRIVACY_RECORD_FILE = "privacyPolicyData_20200728.txt";

    /**
     * Cached guest credentials. While either one is empty, loadGuestUser goes back to the files.
     */
    private String mGuestName;

    private String mGuestPwd;

    /**
     * Null until saveNewUser runs, and null again after userLogout.
     */
    private UserBean mUserBean;

    private String mGuestStoreFile = PRITATIX_FILE_NAME.replace("game", SdkConfigManager.getInstanse().getGame());

    /**
     * Key for both guest files: G_1 followed by the device model and serial. A copy can only be
     * decrypted with the key built on the device that wrote it.
     */
    private String mDeviceKey = BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno();

    /**
     * Loads the guest account eagerly with a null activity, so only the credential cache is filled
     * and no device info is gathered.
     */
    private PritatixUserManagerLite() {
        loadGuestUser(null);
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once, even across threads.
     */
    private static class PritatixUserManagerLiteHolder {
        private static final PritatixUserManagerLite INSTANCE = new PritatixUserManagerLite();
    }

    public static PritatixUserManagerLite getInstance() {
        return PritatixUserManagerLiteHolder.INSTANCE;
    }

    /**
     * 查看当前用户是否登录
     *
     * @return T/F
     */
    public boolean isUserLogin() {
        // Rebuilds the check string from username and sid with G_1 and compares it with the stored
        // one. It matches only when both fields are unchanged since saveNewUser computed it. Any
        // empty field means not logged in.
        if (mUserBean != null) {
            if (TextUtils.isEmpty(mUserBean.getUsername()) || TextUtils.isEmpty(mUserBean.getSid()) || TextUtils.isEmpty(mUserBean.getCheckStr())) {
                return false;
            }
            String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1);
            if (mUserBean.getCheckStr().equals(checkStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查看登陆的是否是游客账号
     */
    public boolean isGuestUser(String userName) {
        // The name must be non-null. getGuestUserName may read the guest files, and when no guest
        // exists it returns null, so the result is false.
        if (userName.equals(getGuestUserName())) {
            return true;
        }
        return false;
    }

    /**
     * 保存成功登陆的账号
     * 1）保存在内存中
     * 2）加密后保存在本地配置（自动登陆用）
     *
     * @param activity activity
     * @param userBean 账号信息
     */
    public void saveNewUser(Activity activity, UserBean userBean) {
        // The existing bean is reused, so fields not copied below, such as the password, keep
        // whatever they held before.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setTimestamp(userBean.getTimestamp());
        mUserBean.setToken(userBean.getToken());
        mUserBean.setUsername(userBean.getUsername());
        mUserBean.setSid(userBean.getSid());
        mUserBean.setIsFast(userBean.getIsFast());
        mUserBean.setStatus(userBean.getStatus());
        mUserBean.setMessage(userBean.getMessage());
        mUserBean.setBind(userBean.getBind());
        mUserBean.setPrivacyEndDate(userBean.getPrivacyEndDate());
        mUserBean.setNickName(userBean.getNickName());
        mUserBean.setChannelType(userBean.getChannelType());
        mUserBean.setThirdImageUrl(userBean.getThirdImageUrl());
        mUserBean.setCmtBirth(userBean.getCmtBirth());
        // Computed after username and sid are copied, because the check string is derived from
        // them.
        mUserBean.setCheckStr(CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1));
        // 保存PREF
        String userInfoJson = null;
        // The persisted JSON leaves out the password and the bind, isFast, status and message
        // fields. A null privacy date and a blank image URL are stored as "".
        try {
            JSONObject object = new JSONObject();
            object.put("username", userBean.getUsername());
            object.put("timestamp", userBean.getTimestamp());
            object.put("token", userBean.getToken());
            object.put("sid", userBean.getSid());
            String privacyEndDate = userBean.getPrivacyEndDate();
            object.put("privacyEndDate", privacyEndDate == null ? "" : privacyEndDate);
            object.put("nickName", userBean.getNickName());
            object.put("channelType", userBean.getChannelType());
            object.put("thirdImageUrl", PreCheck.isAnyBlank(userBean.getThirdImageUrl()) ? "" : userBean.getThirdImageUrl());
            object.put("cmtBirth", userBean.getCmtBirth());

            // Any exception leaves userInfoJson null, so the check below skips the write and the
            // earlier AUTO_USER value stays.
            userInfoJson = DesUtil.encrypt(object.toString(), BaseConstantUtil.G_1);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(userInfoJson)) {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, "AUTO_USER", userInfoJson);
        }

    }

    /**
     * Records the account in the default database, which is the source for loadUser, getPassword
     * and the history lists.
     */
    public void savePritatixUser(Activity activity, UserBean userBean) {
        DbUtil.defaultDB().newUserLogin(activity, userBean);
    }

    /**
     * 更新sdk内保存的账号信息
     *
     * @param activity activity
     * @param userBean 账号信息
     */
    public void updateUserAccount(Activity activity, UserBean userBean) {
        saveNewUser(activity, userBean);
    }


    /**
     * 读取自动登陆配置
     *
     * @param activity activity
     * @return 帐号信息
     */
    public UserBean getAutoLoginUser(Activity activity) {

        // Decrypts with the same G_1 key saveNewUser used. "userpwd" is never written there, so
        // optString yields an empty password. getString throws if "thirdImageUrl" is absent, and
        // the catch then returns null.
        String userInfoJson = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, "AUTO_USER");
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                String decryptJson = DesUtil.decrypt(userInfoJson, BaseConstantUtil.G_1);
                JSONObject object = new JSONObject(decryptJson);
                UserBean userBean = new UserBean();
                userBean.setUsername(object.optString("username"));
                userBean.setUserpwd(object.optString("userpwd"));
                userBean.setTimestamp(object.optString("timestamp"));
                userBean.setToken(object.optString("token"));
                userBean.setSid(object.optString("sid"));
                userBean.setPrivacyEndDate(object.optString("privacyEndDate"));
                userBean.setNickName(object.optString("nickName"));
                userBean.setChannelType(object.optInt("channelType"));
                userBean.setThirdImageUrl(object.getString("thirdImageUrl"));
                userBean.setCmtBirth(object.optString("cmtBirth"));

                return userBean;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public UserBean getLoginUser() {
        return this.mUserBean;
    }

    /**
     * 删除本地账号信息
     *
     * @param activity activity
     */
    public void userLogout(Activity activity) {
        // Clears only the auto-login record and the in-memory user. The guest files and cache
        // stay.
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME, "AUTO_USER");
        mUserBean = null;
    }

    /**
     * 保存游客信息
     *
     * @param userBean 账号信息
     */
    public void saveGuestUser(final Activity activity, UserBean userBean) {

        // Cached before the space check, so the guest stays usable this session even when nothing
        // is written.
        mGuestName = userBean.getUsername();
        mGuestPwd = userBean.getUserpwd();

        // getSDFreeSize truncates to whole MB, so this test is true only when under 1 MB is free.
        // An error there returns 1 and does not block the save.
        if (getSDFreeSize() < 0.1) {
            // The toast is posted to the UI thread, and the method returns without writing either
            // file.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            ResUtil.getLocalString("lt_android_no_space_msg"),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("username", userBean.getUsername());
            object.put("userpwd", userBean.getUserpwd());
            // The same cipher text goes to both copies, so either one can later restore the other.
            String encryptData = DesUtil.encrypt(object.toString(), mDeviceKey);

            //内置及外置游客账号保存
            FileUtil.saveData(encryptData, PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
            FileUtil.savePritatixData(encryptData, mGuestStoreFile);
        } catch (Exception e) {
            Log.e(ConstantUtil.TAG, e.toString());
        }
    }

    /**
     * 读取游客信息，并补写缺失或无效的游客账号文件
     *
     * @return 帐号信息
     */
    public UserBean loadGuestUser(Activity activity) {

        // Works in three stages: get credentials from memory or files, build the bean, then
        // rewrite copies whose state ended as 2.
        String filesDir = PritatixSDK.getEnv("FilesDir");
        try {
            // 文件状态：0 未检查，1 数据有效，2 需要重新写入
            int internalState = 0;
            int externalState = 0;
            String encryptData = null;
            // The files are read only when the cache is incomplete. Otherwise both states stay 0
            // and are checked further down.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                // ************************************** 内置游客账号读取
                encryptData = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                String result = null;
                if (!TextUtils.isEmpty(encryptData)) {
                    result = DesUtil.decrypt(encryptData, mDeviceKey);
                }
                if (!TextUtils.isEmpty(result)) {
                    // The external copy is not read in this branch, so its state stays 0 for the
                    // later check.
                    internalState = 1;
                } else {
                    // An unreadable or missing internal copy is deleted and marked for rewrite,
                    // and the external copy is tried next.
                    FileUtil.deletePritatixFile(GUEST_STORE_FILE); // where saveData put it
                    internalState = 2;
                    // ************************************** 外置游客账号读取
                    encryptData = FileUtil.loadPritatixData(mGuestStoreFile);
                    if (!TextUtils.isEmpty(encryptData)) {
                        result = DesUtil.decrypt(encryptData, mDeviceKey);

                        if (!TextUtils.isEmpty(result)) {
                            externalState = 1;
                        } else {
                            // encryptData is cleared so the rewrite below does not copy unusable
                            // cipher text into the internal file.
                            FileUtil.deletePritatixFile(mGuestStoreFile);
                            encryptData = null;
                            externalState = 2;
                        }
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    mGuestName = object.optString("username");
                    mGuestPwd = object.optString("userpwd");
                }
            }
            // With no credentials in memory or in either file, null is returned and no file is
            // rewritten.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                return null;
            }
            UserBean userBean;

            //生成注册信息
            if (activity != null) {
                userBean = createRegisterInfo(activity);
            } else {
                userBean = new UserBean();
            }
            userBean.setUsername(mGuestName);
            userBean.setUserpwd(mGuestPwd);
            userBean.setIsFast("1");

            // State 0 means the copy was never checked. Example: internal valid (1) and external
            // unchecked (0); the external read fails, it becomes 2 and is rewritten from the
            // internal cipher text.
            if (internalState == 0) {
                String temp = FileUtil.loadData(filesDir, GUEST_STORE_FILE);
                String tempResult = null;
                if (!TextUtils.isEmpty(temp)) {
                    tempResult = DesUtil.decrypt(temp, mDeviceKey);
                }
                internalState = TextUtils.isEmpty(tempResult) ? 2 : 1;
            }
            if (externalState == 0) {
                String temp = FileUtil.loadPritatixData(mGuestStoreFile);
                String tempResult = null;
                if (!TextUtils.isEmpty(temp)) {
                    tempResult = DesUtil.decrypt(temp, mDeviceKey);
                }
                externalState = TextUtils.isEmpty(tempResult) ? 2 : 1;
            }

            if (internalState == 2 || externalState == 2) {
                // Valid cipher text already in hand is reused. Otherwise it is encrypted again
                // from the cached credentials with the device key.
                if (TextUtils.isEmpty(encryptData)) {
                    JSONObject object = new JSONObject();
                    object.put("username", mGuestName);
                    object.put("userpwd", mGuestPwd);
                    encryptData = DesUtil.encrypt(object.toString(), mDeviceKey);
                }
                if (internalState == 2) {
                    FileUtil.saveData(encryptData, filesDir, GUEST_STORE_FILE);
                }
                if (externalState == 2) {
                    FileUtil.savePritatixData(encryptData, mGuestStoreFile);
                }
            }
            return userBean;
        } catch (Exception e) {
            // Any failure, including JSON or encryption errors, is logged and null is returned.
            Log.e(ConstantUtil.TAG, e.toString());
        }
        return null;
    }

    /**
     * 获取游客账号
     */
    public String getGuestUserName() {
        // Loads from the files on first use. It can still return null when no guest copy exists.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        } else {
            loadGuestUser(null);
            return mGuestName;
        }
    }


    /**
     * 初始化注册信息
     */
    public UserBean createRegisterInfo(Activity activity) {
        UserBean bean = new UserBean();
        // getDeviceId can throw, for example without phone-state permission. The exception is
        // logged, imei stays unset, and the rest of the bean is still filled.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm.getDeviceId();
            bean.setImei(imei);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "抛出异常 " + e.getMessage());
            e.printStackTrace();
        }
        bean.setPhoneModel(Build.MODEL);
        bean.setOs("1");
        bean.setSerial(PhoneUtil.getUniqueSerial(activity));
        return bean;
    }

    /**
     * 删除游客账号
     */
    public void deleteGuestUser() {
        // Removes both copies and the cache, so loadGuestUser returns null until saveGuestUser
        // runs again.
        FileUtil.deletePritatixFile(GUEST_STORE_FILE); // where saveData put it
        FileUtil.deletePritatixFile(mGuestStoreFile);
        mGuestName = null;
        mGuestPwd = null;
    }

    /**
     * 删除用户信息
     */
    public void deleteByUsername(final Activity activity, final String userName) {
        DbUtil.defaultDB().deleteByUsername(activity, userName);
    }

    /**
     * 根据用户名查询并获取用户信息
     */
    public UserBean loadUser(final Activity activity, final String username) {
        return DbUtil.defaultDB().queryByUsername(activity, username);
    }

    /**
     * Requires a logged-in mUserBean. Bind is a comma list: an empty bind plus 3 gives "3" and
     * sets channelType to 3, and a later 5 gives "3,5" while channelType stays 3.
     */
    public void updateBindStatus(int channelType) {
        if (TextUtils.isEmpty(mUserBean.getBind())) {
            mUserBean.setBind(String.valueOf(channelType));
            mUserBean.setChannelType(channelType);
        } else {
            String bind = mUserBean.getBind();
            bind = bind.concat("," + channelType);
            mUserBean.setBind(bind);
        }
    }

    /**
     * 根据用户名获取解密后的已保存密码
     */
    public String getPassword(Activity activity, String username) {
        // The username must exist in the database. The stored password is encrypted and is
        // decrypted with DesUtil's one-argument overload.
        return DesUtil.decrypt(DbUtil.defaultDB().queryByUsername(activity, username).getUserpwd());
    }

    /**
     * 获取存储的账号历史
     */
    public String[] getUserHistory(final Activity activity) {
        // Returns null when the database returns no list. Otherwise it returns the saved names
        // without the guest account.
        String[] result = null;
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(activity);
        if (users != null) {
            if (mGuestName != null) {
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (mGuestName.equals(userBean.getUsername())) {
                        users.remove(i);
                    }
                }
            }

            result = new String[users.size()];
            for (int i = 0; i < users.size(); i++) {
                result[i] = users.get(i).getUsername();
            }
        }
        return result;
    }

    /**
     * 获取存储的账号
     */
    public List<String> getUserHistoryList(final Activity activity) {
        // Never returns null: no saved accounts gives an empty list, and the guest name is
        // skipped.
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(activity);
        List<String> userNames = new ArrayList<>();
        if (users != null) {

            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (mGuestName != null && mGuestName.equals(user.getUsername())) {
                    continue;
                }
                userNames.add(user.getUsername());
            }

        }
        return userNames;
    }

    /**
     * 取SD卡可用容量（MB）
     **/
    public long getSDFreeSize() {
        // Stays 1 when the size query throws, so saveGuestUser's low-space check does not trigger
        // on errors.
        Long availableMb = 1L;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocSize;
            long availableBlocks;
            // The long getters exist only from API 18. Older devices use the int variants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blocSize = statfs.getBlockSizeLong();
                availableBlocks = statfs.getFreeBlocksLong();
            } else {
                blocSize = statfs.getBlockSize();
                availableBlocks = statfs.getFreeBlocks();
            }
            // Truncating division: 4096-byte blocks × 512 free gives 2,097,152 bytes, which is 2
            // MB, while 200 free blocks gives 819,200 bytes, which is 0.
            availableMb = ((blocSize * availableBlocks) / 1024 / 1024);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableMb;
    }
}
