package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.util.LruCache;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

/**
 * ShowTipDialogManager.
 *
 */

public class OverseaShowTipDialogManager {

    private LruCache<String, OverseaCommonDialog> mMemoryCache;

    private OverseaShowTipDialogManager() {
        mMemoryCache = new LruCache<String, OverseaCommonDialog>(10);
    }

    public static OverseaShowTipDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    public void showGuestCreate(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_guest_create_msg");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }


    /**
     * 弹出取消隐私协议的对话框.
     */
    public void showCancelPrivacyPolicy(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_privacy_common_protocol_sure_cancel");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_privacy_common_protocol_back");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }

    /**
     * 弹出没绑定提示的对话框.
     */
    public void showNoBindAccount(Activity activity, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_login_common_change_account");
        String msg = ResUtil.getLocalString("lt_login_common_bind_guest_tips");
        String continueSwitch = ResUtil.getLocalString("lt_android_continue_switch_text");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, msg, continueSwitch, cancel, clickListener);
    }

    /**
     * 弹出切换账号提示的对话框.
     */
    public void showSwitchRemind(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_login_common_switch_account_continue");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }

    /**
     * 弹出 绑定提示的对话框.
     */
    public void showBindRemind(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_bind_remind_msg");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }

    /**
     * 弹出该账号已经绑定的对话框.
     */
    public void showAccountBinded(Activity activity, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String centerBtnStr = ResUtil.getLocalString("lt_login_common_account_center_title");
        String unbindStr = ResUtil.getLocalString("lt_login_common_unbind");
        String message = ResUtil.getLocalString("lt_login_common_has_bind_tips");
        String newContent = centerBtnStr + "-" + unbindStr;
        if (!PreCheck.isAnyBlank(message)) {
            message = message.replace("%@-%@", newContent);
        }
        String confirm = ResUtil.getLocalString("lt_other_common_ok");
        String skip = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, confirm, skip, true, clickListener, null);
    }

    /**
     * 弹出游客升级的对话框.
     */
    public void showGuestUpgrade(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_guest_upgrade_msg");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }

    /**
     * 弹出激活游戏的对话框.
     */
    public void showActivateGame(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_activate_game_msg");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }

    /**
     * 弹出自动登录失败的对话框.
     */
    public void showAutoLoginFail(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_auto_login_fail_msg");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String cancel = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, tips, msg, ok, cancel, clickListener);
    }


    /**
     * 弹出违规充值禁止登录的对话框.
     */
    public void showBanLoginForViolationRecharge(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_account_recharge_due_nologin");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String contact = ResUtil.getLocalString("lt_customer_common_contact");
        showDialog(activity, tips, msg, contact, ok, clickListener);
    }


    /**
     * 弹出禁止充值的对话框.
     */
    public void showBanRecharge(Activity activity, DClickListener clickListener) {
        String tips = ResUtil.getLocalString("lt_other_common_tips");
        String msg = ResUtil.getLocalString("lt_android_account_recharge_due");
        String ok = ResUtil.getLocalString("lt_other_common_ok");
        String contact = ResUtil.getLocalString("lt_customer_common_contact");
        showDialog(activity, tips, msg, contact, ok, clickListener);
    }


    /**
     * 弹出 游客登出绑定提示的对话框.
     */
    public void showGuestGotoBind(Activity activity, DClickListener clickListener, CommonLongPanelDialog.Listener informationListener) {
        String title = ResUtil.getLocalString("lt_android_guest_no_bind_title");
        String msg = ResUtil.getLocalString("lt_android_guest_no_bind_content");
        String nextTime = ResUtil.getLocalString("lt_android_next_time_text");
        String bindNow = ResUtil.getLocalString("lt_android_guest_no_bind_left");
        showDialog(activity, title, msg, nextTime, bindNow, clickListener, informationListener);
    }

    /**
     * 弹出 非海外用户的对话框.
     */
    public void showNonOverseasUsersDialog(Activity activity, DClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
        String confirm = ResUtil.getLocalString("lt_other_common_ok");
        String contact = ResUtil.getLocalString("lt_customer_common_contact");
        showDialog(activity, title, message, contact, confirm, true, clickListener, null);

    }

    /**
     * googleplay收不到发货时的弹框.
     */
    public OverseaCommonDialog showGpPayNoResponseTipDialog(Activity activity, DAddTextClickListener clickListener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_pay_no_notify_content");
        String confirm = ResUtil.getLocalString("lt_pay_common_finished");
        String skip = ResUtil.getLocalString("lt_pay_common_retry");
        String help = ResUtil.getLocalString("lt_android_pay_no_notify_help");
        return showDialog(activity, title, message, confirm, skip, false, help, clickListener);
    }


    /**
     * 提示用户联系邮件.
     */
    public void showPleaseUserEmailTipDialog(Activity activity, DAddTextClickListener clickListener) {
        String adminEmail = SdkConfigManager.getInstanse().getHelperEmail();
        String title = ResUtil.getLocalString("lt_android_remind_text");
        String msg = ResUtil.getLocalString("lt_login_common_email_contact");
        if (!PreCheck.isAnyBlank(msg)) {
            msg = msg.replace("%@", adminEmail);
        }
        String positive = ResUtil.getLocalString("lt_login_common_copy_email");
        String negative = ResUtil.getLocalString("lt_other_common_ok");
        showDialog(activity, title, msg, positive, negative, false, adminEmail, clickListener);
    }

    /**
     * 弹框.
     */
    private void showDialog(Activity activity, final String title, final String msg,
                            final String leftButton, final String rightButton, DClickListener clickListener) {
        showDialog(activity, title, msg, leftButton, rightButton, false, clickListener, null);
    }

    /**
     * 弹框.
     */
    private void showDialog(Activity activity, final String title, final String msg,
                            final String leftButton, final String rightButton, DClickListener clickListener, CommonLongPanelDialog.Listener informationListener) {
        showDialog(activity, title, msg, leftButton, rightButton, false, clickListener, informationListener);
    }

    /**
     * 弹框.
     */
    private void showDialog(Activity activity, final String title, final String msg,
                            final String leftButton, final String rightButton, boolean noRightBtn, DClickListener clickListener, CommonLongPanelDialog.Listener informationListener) {
        OverseaCommonDialog alertDialog = mMemoryCache.get(msg);
        if (alertDialog == null) {
            alertDialog = new OverseaCommonDialog(activity, noRightBtn);
            alertDialog.setTitle(title).setMessage(msg);
            mMemoryCache.put(msg, alertDialog);
        }

        alertDialog.setLeftButton(leftButton, new LOnClickListener(clickListener, alertDialog, false))
                .setRightButton(rightButton, new LOnClickListener(clickListener, alertDialog, true));
        alertDialog.setListener(informationListener);
        DialogStack.getInstance().push(alertDialog, activity);
    }

    /**
     * 弹框.
     */
    private OverseaCommonDialog showDialog(Activity activity, final String title, final String msg,
                                           final String leftButton, final String rightButton, boolean noRightBtn, String help, DAddTextClickListener clickListener) {
        OverseaCommonDialog alertDialog = mMemoryCache.get(msg);
        if (alertDialog == null) {
            alertDialog = new OverseaCommonDialog(activity, noRightBtn, true, help);
            alertDialog.setTitle(title);
            mMemoryCache.put(msg, alertDialog);
        }
        alertDialog.setLeftButton(leftButton, new LOnClickListener(clickListener, alertDialog, false, false))
                .setRightButton(rightButton, new LOnClickListener(clickListener, alertDialog, true, false))
                .setMessage(msg, new LOnClickListener(clickListener, alertDialog, false, true));
        DialogStack.getInstance().push(alertDialog, activity);
        return alertDialog;
    }

    public interface DClickListener {
        boolean left();

        boolean right();
    }

    public interface DAddTextClickListener extends DClickListener {
        boolean onClickContent();
    }

    /**
     * 统一处理模态窗口的监听点击事件.
     */
    private class LOnClickListener implements View.OnClickListener {
        private boolean isRight = false;
        private boolean isContent = false;
        private DClickListener listener;
        private DAddTextClickListener aListener;
        private OverseaCommonDialog alertDialog;

        public LOnClickListener(DClickListener listener, OverseaCommonDialog alertDialog, boolean isRight) {
            this.listener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
        }

        public LOnClickListener(DAddTextClickListener aListener, OverseaCommonDialog alertDialog, boolean isRight, boolean isContent) {
            this.aListener = aListener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
            this.isContent = isContent;
        }

        @Override
        public void onClick(View v) {
            if (aListener != null) {
                if (isRight) {
                    if (aListener.right()) {
                        return;
                    }
                    if (alertDialog != null) {
                        alertDialog.back();
                    }
                } else {
                    if (isContent) {
                        aListener.onClickContent();
                    } else {
                        if (aListener.left()) {
                            return;
                        }
                        if (alertDialog != null) {
                            alertDialog.cleanAll();
                        }
                    }
                }
            } else {
                if (isRight) {
                    if (listener != null && listener.right()) {
                        return;
                    }
                    if (alertDialog != null) {
                        alertDialog.back();
                    }
                } else {
                    if (listener != null && listener.left()) {
                        return;
                    }
                    if (alertDialog != null) {
                        alertDialog.cleanAll();
                    }
                }
            }

        }
    }

    private static class DialogManagerHolder {
        private static final OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();
    }
}
