/*
 * Keeps one cached instance of each account-related dialog and shows it by pushing it onto
 * DialogStack. Each dialog is built lazily with the Activity passed on the first call for that
 * kind. It is then reused for every later call, even one made with another Activity. The get
 * methods return the same cached objects the show methods push, so setup done at creation applies
 * to both paths.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;

/**
 * 用户相关弹框管理单例类
 */
public class OverseaAccountDialogManager {

    private PrivacyProtocolDialog privacyProtocolDialog;

    private AccountConnectDialog accountConnectDialogForBind;
    private AccountConnectDialog accountConnectDialogForChange;

    private AccountCenterDialog accountCenterDialog;
    private UserBirthYearChooseDialog userBirthYearChooseDialog;

    public static OverseaAccountDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    private OverseaAccountDialogManager() {
    }

    /**
     * setShowBind runs on every show, so the bind mode is reapplied even when the getter created
     * this dialog earlier.
     */
    public void showAccountConnectDialogForBind(Activity activity) {
        if (accountConnectDialogForBind == null) {
            accountConnectDialogForBind = new AccountConnectDialog(activity);
        }
        accountConnectDialogForBind.setShowBind();
        DialogStack.getInstance().push(accountConnectDialogForBind, activity);
    }

    /**
     * Unlike the show method, this applies setShowBind only when it first creates the dialog.
     */
    public AccountConnectDialog getAccountConnectDialogForBind(Activity activity) {
        if (accountConnectDialogForBind == null) {
            accountConnectDialogForBind = new AccountConnectDialog(activity);
            accountConnectDialogForBind.setShowBind();
        }
        return accountConnectDialogForBind;
    }

    /**
     * This instance never gets setShowBind and is kept separate from the bind dialog and its
     * state.
     */
    public void showAccountConnectDialogForChange(Activity activity) {
        if (accountConnectDialogForChange == null) {
            accountConnectDialogForChange = new AccountConnectDialog(activity);
        }
        DialogStack.getInstance().push(accountConnectDialogForChange, activity);
    }

    public AccountConnectDialog getAccountConnectDialogForChange(Activity activity) {
        if (accountConnectDialogForChange == null) {
            accountConnectDialogForChange = new AccountConnectDialog(activity);
        }
        return accountConnectDialogForChange;
    }

    public void showAccountCenterDialog(Activity activity) {
        if (accountCenterDialog == null) {
            accountCenterDialog = new AccountCenterDialog(activity);
        }
        DialogStack.getInstance().push(accountCenterDialog, activity);
    }

    /**
     * showManagePage runs only at creation; later pushes reuse the dialog on whatever page it was
     * left.
     */
    public void showPrivacyProtocolDialog(Activity activity) {
        if (privacyProtocolDialog == null) {
            privacyProtocolDialog = new PrivacyProtocolDialog(activity);
            privacyProtocolDialog.showManagePage();
        }
        DialogStack.getInstance().push(privacyProtocolDialog, activity);
    }

    public PrivacyProtocolDialog getPrivacyProtocolDialog(Activity activity) {
        if (privacyProtocolDialog == null) {
            privacyProtocolDialog = new PrivacyProtocolDialog(activity);
            privacyProtocolDialog.showManagePage();
        }
        return privacyProtocolDialog;
    }

    public void showUserBirthYearChooseDialog(Activity activity) {
        if (userBirthYearChooseDialog == null) {
            // The birth-year callback is empty, so nothing here reacts to a chosen year.
            userBirthYearChooseDialog = new UserBirthYearChooseDialog(activity, new Callable<Object>() {
                @Override
                public void call(Object o) {
                }
            });
        }
        DialogStack.getInstance().push(userBirthYearChooseDialog, activity);
    }

    /**
     * Lazy holder: INSTANCE is built when getInstanse first touches this class, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class DialogManagerHolder {
        private static final OverseaAccountDialogManager INSTANCE = new OverseaAccountDialogManager();
    }
}
