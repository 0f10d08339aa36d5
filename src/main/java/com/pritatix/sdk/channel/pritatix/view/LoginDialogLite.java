/*
 * Shows the SDK's home and login screens over a host Activity. Each screen is a new
 * CustomScaleDialog added through a FragmentTransaction, with its buttons wired in the dialog's
 * view-created callback. Home routes to registration, the login page, guest registration or a
 * cancel result. The login page validates input, requests a permission, encrypts the password and
 * passes a UserBean plus the Handler given at construction to PritatixSdkUserLite.doSdkLogin. Both
 * pages share isVisible and mDialog, so showing one first dismisses the other, while mPopupWindow
 * holds the saved-account dropdown for the current login page.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogLite {

    /**
     * 登录框实例
     */
    private CustomScaleDialog mDialog;
    /**
     * 弹出框
     */
    private PopupWindow mPopupWindow;

    /**
     * 是否可见
     */
    private boolean isVisible = false;

    /**
     * activity
     */
    private Activity mActivity;
    /**
     * 接收消息
     */
    private Handler mHandler;

    /**
     * Only stores references; nothing appears until showHomePage or showLoginPage, and the Handler
     * is later passed unchanged to doSdkLogin.
     */
    public LoginDialogLite(Activity context, Handler mHandler) {
        this.mActivity = context;
        this.mHandler = mHandler;
    }

    /**
     * 判断输入信息是否正确
     *
     * @param username 用戶名
     * @param password 密码
     * @return 返回不为空则表示用户信息出错
     */
    private String checkLoginInfo(String username, String password) {
        // Username is checked first, so when both fields are empty only the username message comes
        // back; null means both are filled.
        if (StringUtil.isEmpty(username)) {
            return ResUtil.getLocalString("lt_android_input_username_msg");
        }
        if (StringUtil.isEmpty(password)) {
            return ResUtil.getLocalString("lt_android_input_password_msg");
        }
        return null;
    }

    /**
     * 登录提示信息
     *
     * @param msg 提示信息
     */
    public void showLoginTip(String msg) {
        Toast toast = Toast.makeText(mActivity, msg,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 主页
     */
    public void showHomePage() {
        // Replaces whatever dialog this helper last showed, so one helper never has home and login
        // open together. isVisible goes back to false only in dismiss(), not when a button closes
        // the dialog.
        if (isVisible) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("home", false);

        // Views exist only once the dialog builds them, so button wiring waits for this callback,
        // which also supplies the screen orientation.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View v, int screenOrientation) {
            initHomePageViewAction(v, screenOrientation);
            }
        });

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog, "homeDialog");
        // commitAllowingStateLoss lets this run even after the Activity has saved its state, where
        // commit() would throw. In that case the added dialog is not restored if the Activity is
        // recreated.
        ft.commitAllowingStateLoss();
        isVisible = true;
    }

    /**
     * 主页界面操作
     *
     * @param root
     * @param screenOrientation
     */
    private void initHomePageViewAction(View root, int screenOrientation) {
        int register = ResUtil.getResId(mActivity,"id", "register");
        int login = ResUtil.getResId(mActivity,"id", "login");
        int left = ResUtil.getResId(mActivity,"id", "left");
        int ltclose = ResUtil.getResId(mActivity,"id", "ltclose");
        RelativeLayout registerLayout = root.findViewById(register);
        RelativeLayout loginLayout = root.findViewById(login);
        ImageView leftBtn = root.findViewById(left);
        ImageView ltcloseBtn = root.findViewById(ltclose);

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the SDK's registration flow and leaves this home dialog open.
                PritatixSDK.getInstance().register(null);
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginPage();
            }
        });

        RelativeLayout guestLogin = root.findViewById(ResUtil.getResId(mActivity,"id", "guest_login"));
        guestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest registration is started before the dialog closes, so the dialog is gone
                // while that flow runs.
                PritatixSDK.getInstance().fastRegister(null);
                if (mDialog != null){
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.getIntent returns the same Intent on each call, so the
                // {"message":"cancel"} extras added here are what setResult sends back under
                // BaseConstantUtil.RESULT with REQUEST_CODE_NO_BACK.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, obj.toString());
                intent.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });
        ltcloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close does the same as the left arrow: the same cancel result, then dismiss.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, obj.toString());
                intent.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 登录页
     */
    public void showLoginPage() {
        if (isVisible) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("login", false);

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View v, int screenOrientation) {
            initLoginPageViewAction(v, screenOrientation);
            }
        });

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog, "loginDialog");
        ft.commitAllowingStateLoss();
        isVisible = true;
    }

    /**
     * 登录页操作
     *
     * @param root
     * @param screenOrientation
     */
    private void initLoginPageViewAction(View root, int screenOrientation) {
        int username = ResUtil.getResId(mActivity,"id", "username");
        int password = ResUtil.getResId(mActivity,"id", "password");
        int login_submit_text = ResUtil.getResId(mActivity,"id", "login_submit_text");
        int find_pwd = ResUtil.getResId(mActivity,"id", "find_pwd");
        int registers = ResUtil.getResId(mActivity,"id", "registers");
        int push = ResUtil.getResId(mActivity,"id", "push");
        // The back and close ids are resolved only in portrait. Elsewhere they stay 0 and the
        // buttons stay null, which is why every later use repeats the portrait check.
        int left = 0;
        int ltclose = 0;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            left = ResUtil.getResId(mActivity,"id", "left");
            ltclose = ResUtil.getResId(mActivity,"id", "ltclose");
        }
        final EditText usernameEdit = root.findViewById(username);
        final EditText passwordEdit = root.findViewById(password);
        // 解决密码明文问题
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        TextView loginSubmitButton = root.findViewById(login_submit_text);
        TextView findPwdButton = root.findViewById(find_pwd);
        TextView registerButton = root.findViewById(registers);
        ImageView pushImageButton = root.findViewById(push);
        ImageView leftBtn = null;
        ImageView ltcloseBtn = null;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            leftBtn = root.findViewById(left);
            ltcloseBtn = root.findViewById(ltclose);
        }

        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into finals so the permission callback logs in with the text as it was at
                // click time.
                final String usernameStr = usernameEdit.getText().toString();
                final String passwordStr = passwordEdit.getText().toString();
                String errorMsg = checkLoginInfo(usernameStr, passwordStr);
                if (errorMsg != null) {
                    showLoginTip(errorMsg);
                    return;
                }
                String prompt = ResUtil.getLocalString("lt_android_request_permission_msg");
                // Login continues only from the grant callback; when the permission is not
                // granted, this listener sends nothing.
                PermissionUtil.requestPermission(
                        mActivity, 4, prompt,
                        new PermissionUtil.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                // Game and channel come from the SDK properties. Only the
                                // DES-encrypted password, keyed by BaseConstantUtil.G_1, is put on
                                // the bean.
                                UserBean user = new UserBean();
                                user.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
                                user.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                                user.setUsername(usernameStr);
                                user.setUserpwd(DesUtil.encrypt(passwordStr, BaseConstantUtil.G_1));
                                PritatixSdkUserLite.doSdkLogin(mActivity, user, mHandler, false);
                            }
                        }, 2);
            }
        });

        findPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the SDK's password-recovery flow; this dialog stays open.
                PritatixSDK.getInstance().findPwd(null);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().register(null);
            }
        });

        // Only portrait layouts have back and close buttons here. Both just dismiss without
        // setting an Activity result, unlike the home page's cancel buttons.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                }
            });

            ltcloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                }
            });
        }
        // Cleared each time a login page is built, so the first arrow tap builds a new dropdown
        // tied to this page's EditTexts instead of reusing one from an earlier dialog.
        mPopupWindow = null;
        pushImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the first tap, the arrow toggles the same window; hiding and reshowing
                // does not reload the account history.
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow.setFocusable(false);
                    } else {
                        mPopupWindow.showAsDropDown(usernameEdit, 10, 0);
                    }
                } else {
                    popupWindow(usernameEdit, passwordEdit);
                }
            }
        });
    }

    /**
     * The only place isVisible goes back to false.
     */
    public void dismiss() {
        isVisible = false;
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 保存密码那里弹出的listview
     *
     * @param username 选中历史账号后填入用户名的输入框
     * @param password 选中历史账号后填入密码的输入框
     */
    public void popupWindow(final EditText username, final EditText password) {
        // The history list is read once when the dropdown is built. Item clicks index into this
        // same list, so its order must match the adapter's rows.
        final List<String> newList = PritatixUserManagerLite.getInstance().getUserHistoryList(mActivity);
        Resources resources = mActivity.getResources();
        // Resources are found by name in the host app's package, so the layouts popupwindow and
        // user_list and the ids user_name and listView1 must exist there.
        int listviewLayout = resources.getIdentifier("popupwindow", "layout", mActivity.getPackageName());
        int listLayout = resources.getIdentifier("user_list", "layout", mActivity.getPackageName());
        int listTextView = resources.getIdentifier("user_name", "id", mActivity.getPackageName());
        int userList = resources.getIdentifier("listView1", "id", mActivity.getPackageName());

        View userListView = LayoutInflater.from(mActivity).inflate(listviewLayout, null);
        final ListView listView = userListView.findViewById(userList);
        DeleteableListAdapter deleteableListAdapter = new DeleteableListAdapter(mActivity, listLayout, listTextView, newList);
        // Deleting a row removes that username from the stored history through
        // PritatixUserManagerLite.
        deleteableListAdapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
            @Override
            public void delete(String username) {
                PritatixUserManagerLite.getInstance().deleteByUsername(mActivity, username);
            }
        });
        deleteableListAdapter.setNeedConfirm(true);
        listView.setAdapter(deleteableListAdapter);

        // 选点listView里面的item会调用这个
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Fills both fields from the stored history: the password saved for the chosen
                // username, then the username itself. It then closes the dropdown.
                String userName = newList.get(position);
                String pwd = PritatixUserManagerLite.getInstance().getPassword(mActivity, userName);
                password.setText(pwd);
                username.setText(userName);
                mPopupWindow.dismiss();
            }
        });
        // The width matches the username field, which is already laid out when a click builds
        // this, and the height is a fixed 300 pixels. showAsDropDown then places it under that
        // field, shifted 10 pixels right.
        mPopupWindow = new PopupWindow(userListView, username.getWidth(), 300);
        // Focusable so the list receives touches and keys; the background drawable set next lets
        // the window close on outside touches.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 软键盘不会挡着popupwindow
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 点击那个小三角的按钮会调用这个
        mPopupWindow
                .showAsDropDown(username, 10, 0);
    }
}
