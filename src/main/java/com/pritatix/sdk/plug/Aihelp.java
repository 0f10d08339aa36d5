package com.pritatix.sdk.plug;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONObject;

/**
 * AiHelp.
 */

public class Aihelp extends ToolPlug implements IOnLoginListener {

    private static final String NO_LOGIN = "-guest";//未登录默认用户名后缀
    private static final String GUEST = "-游客";
    private String mGameName;
    private String mGame;
    private String mPlatformName;
    private String mUserId = "";
    private String mUserName = "";
    private String mLanguage;
    private boolean isParamsNull = false;
    private Callable<Object> mCallback;

    @Override
    public void setGlobalNotificationListener(Callable<Object> callback) {
        this.mCallback = callback;
    }

    @Override
    public void init(Context context) {
        Map<String, Object> params = SdkConfigManager.getInstanse().getPlugConfig("aihelp");
        if (params != null && !params.isEmpty()) {
            isParamsNull = false;
        } else {
            Log.e(ConstantUtil.TAG, "AIHelp params 未配置!");
            isParamsNull = true;
            return;
        }

        String appKey = String.valueOf(params.get("appKey"));
        String appId = String.valueOf(params.get("appId"));
        String domain = String.valueOf(params.get("domain"));

        try {
            AIHelpSupport.init(context, appKey, domain, appId);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AIHelp elva Initialization Done!");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        PlugManager.getInstance().registerLoginListener(this);
        if ("jys".equals(SdkConfigManager.getInstanse().getPlatform())) {
            mPlatformName = ResUtil.getString(context, "lt_platform_jys");
        } else {
            if ("310001".equals(SdkConfigManager.getInstanse().getChannelNo())) {
                mPlatformName = ResUtil.getString(context, "lt_platform_ltoversea");
            } else {
                mPlatformName = ResUtil.getString(context, "lt_platform_pritatix");
            }
        }
        if (!PreCheck.isAnyBlank(mLanguage)) {
            AIHelpSupport.updateSDKLanguage(mLanguage);
        }
    }

    @Override
    public void onLogin(String loginResult) {
        setUserInfo(loginResult);
    }

    private void setUserInfo(String loginResult) {
        try {
            JSONObject json = new JSONObject(loginResult);
            mUserId = json.getString("userId");
            mUserName = mPlatformName + "-" + mGameName;
            if ("1".equals(json.getString("isGuest"))) {
                mUserName += GUEST;
            }
            mUserName += "-" + mUserId;
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析失败");
        }
    }

    @Override
    public void onLogout(String logoutResult) {
        mUserName = "";
        mUserId = "";
    }

    @Override
    public void start(final Context context, Callable callBack, String data) {
        try {
            if (!PreCheck.isAnyBlank(data) && data.contains("lan")) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "aihelp 切换语言");
                changeLanguage(data);
                return;
            }

            if (isParamsNull) {
                String content = ResUtil.getLocalString("lt_android_no_helper_util_tips");
                if (PreCheck.isAnyBlank(content)) {
                    content = "Customer service tool not integrated";
                }
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                return;
            }

            FaqConfig.Builder faqBuilder = new FaqConfig.Builder();
            faqBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
            ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
            conversationBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
            conversationBuilder.setStoryNode("帳號問題");
            faqBuilder.setConversationConfig(conversationBuilder.build());

            if (PreCheck.isAnyBlank(mUserName)) {
                mUserName = mPlatformName + "-" + mGameName + NO_LOGIN;
            }
            UserConfig config = new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setUserName(mUserName)
                    .build();
            AIHelpSupport.updateUserInfo(config);
            startGetNoRead();
            AIHelpSupport.showAllFAQSections(faqBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startGetNoRead() {
        Log.d(ConstantUtil.TAG, "startGetNoRead");
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int msgCount) {
                Log.e("TAG", "========receive aihelp msg :" + msgCount);
                sendNoReadMsgCount(msgCount + "");
            }
        });
    }

    private void sendNoReadMsgCount(String msgCount) {
        if (null != mCallback) {
            Log.e(ConstantUtil.TAG, "========send aihelp not read msg :" + msgCount);
            Map<String, Object> sendMap = new HashMap<>();
            sendMap.put("cType", "AiHelpNoReadMsgCallback");
            sendMap.put("msgCount", msgCount);
            mCallback.call(new Gson().toJson(sendMap));
        } else {
            Log.e(ConstantUtil.TAG, "========send aihelp not read msg error: callback is null");
        }
    }

    private void changeLanguage(String data) {
        try {
            Map<String, Object> params = getParams(data);
            if (params != null && !params.isEmpty()) {
                String language = (String) params.get("lan");
                if (!PreCheck.isAnyBlank(language)) {
                    mLanguage = language;
                    if (!isParamsNull) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "aihelp 切换语言 ：" + language);
                        AIHelpSupport.updateSDKLanguage(language);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, Object> getParams(Object data) {
        try {
            Map<String, Object> params;
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            if (data instanceof String) {
                JSONObject json = new JSONObject((String) data);
                params = jsonToHashMap(json);
            } else if (data instanceof Map) {
                params = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        Map<String, Object> params = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            params.put(key, json.optString(key));
        }
        return params;
    }
}
