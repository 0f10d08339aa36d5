package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.ResUtil;

/**
 * Asks the logged-in player to activate the game for the account, then activates it on the
 * account server (PritatixSdkUserLite.activateGame). The outcome goes to the game's
 * loginCallBack: status "1" with the user id, or the failure status and memo.
 */
public class ActivateDialog {

    private final Activity mActivity;
    private final IPritaTixCallback mCallback;
    private UserBean mUserBean;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoginBackBean result = new LoginBackBean();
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
                        PritatixSdkUserLite.activateGame(mActivity, mUserBean, mHandler);
                    }
                })
                .setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), null)
                .show();
    }
}
