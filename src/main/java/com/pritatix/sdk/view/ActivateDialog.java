/*
 * Holds the activity, the game's callback and a UserBean; setUserBean must come before
 * showActivatePage, which otherwise only shows a toast. Confirming the alert runs activateGame,
 * which fills in a missing game and posts the bean's JSON from a new thread. The worker hands the
 * outcome and mHandler to PritatixSdkUserLite's notify methods. mHandler then reads msg.what,
 * treats 0 as success and anything else as failure, and builds the LoginBackBean for
 * loginCallBack.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Map;

/**
 * Asks the logged-in player to activate the game for the account, then posts the channel's login
 * user to the login server (BaseConstantUtil.PRITATIX_ACTIVATE_GAME). The outcome goes to the
 * game's loginCallBack: status "1" with the user id, or the server's status and message.
 */
public class ActivateDialog {

    private final Activity mActivity;
    private final IPritaTixCallback mCallback;
    private UserBean mUserBean;

    /**
     * Bound to the main looper, so loginCallBack always runs on the UI thread, whichever thread
     * sent the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoginBackBean result = new LoginBackBean();
            // what 0 takes sid, token and timestamp from the bundle and name, game and channel
            // from mUserBean; any other value reads the bundle's status and memo keys, which come
            // out null when absent.
            if (msg.what == 0) {
                result.setStatus("1");
                result.setUserId(data.getString("sid"));
                result.setUserName(mUserBean.getUsername());
                result.setGame(mUserBean.getGame());
                result.setChannelNo(mUserBean.getChannelNo());
                result.setToken(data.getString("token"));
                result.setTimestamp(data.getString("timestamp"));
            } else {
                result.setStatus(data.getString("status"));
                result.setMemo(data.getString("memo"));
            }
            if (mCallback != null) {
                mCallback.loginCallBack(result.objToStr());
            }
        }
    };

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public void showActivatePage() {
        // Without a user there is no account to activate, so no request is made.
        if (mUserBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(ResUtil.getString(mActivity, "lt_activate_title"))
                .setMessage(ResUtil.getString(mActivity, "lt_activate_msg"))
                .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activateGame();
                    }
                })
                .setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), null)
                .show();
    }

    private void activateGame() {
        // StringUtil.isEmpty also treats the text "null" as missing; the filled-in game stays on
        // mUserBean, so a later success result reports it.
        if (StringUtil.isEmpty(mUserBean.getGame())) {
            mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        }
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + BaseConstantUtil.PRITATIX_ACTIVATE_GAME;
        // Serialized here on the UI thread before the worker starts, so the request body reflects
        // the bean at the moment of confirming.
        final String params = mUserBean.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtils.httpPostJson(BaseBean.class, url, params);
                // A null result from HttpUtils is reported as STATUS_FAIL with the localized
                // activate-failure text.
                if (result == null) {
                    PritatixSdkUserLite.loginFailNotify(BaseConstantUtil.STATUS_FAIL,
                            ResUtil.getLocalString("lt_android_activate_game_fail_msg"), null, mHandler);
                } else if (BaseConstantUtil.STATUS_SUCCESS.equals(result.getStatus())) {
                    // On success the message field is itself JSON; its sid, token and timestamp go
                    // into the Bundle under the same keys mHandler reads.
                    Map<String, Object> map = new Gson().fromJson(result.getMessage(), Map.class);
                    Bundle data = new Bundle();
                    data.putString("sid", (String) map.get("sid"));
                    data.putString("token", (String) map.get("token"));
                    data.putString("timestamp", (String) map.get("timestamp"));
                    PritatixSdkUserLite.loginSuccessNotify(data, null, mHandler);
                } else {
                    // Any other status passes the server's own status and message on.
                    PritatixSdkUserLite.loginFailNotify(result.getStatus(), result.getMessage(), null, mHandler);
                }
            }
        }).start();
    }
}
