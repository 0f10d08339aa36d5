/*
 * Runs email registration as a chain of RegisterFragment instances, each showing one step chosen
 * by its "page" argument: account entry (the default), password confirmation, and success with
 * activation-email resend. Each step starts the next by creating a new fragment in the
 * fragment_placeholder container and passing the username in the Bundle. Moving from account to
 * password hides the current fragment and pushes a back-stack entry, so back returns to the form.
 * A successful registration clears the back stack before showing the success step. The server
 * reply arrives through a Callable that hops to the UI thread and does nothing once the fragment
 * is detached.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Pattern;

/** 注册页碎片化. */
public class RegisterFragment extends Fragment {
  final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";
  /**
   * Six to 32 letters, digits or underscores: "abc123" passes, "abc12" is too short, and "abc 123"
   * fails on the space.
   */
  final String PWD_EXP = "^\\w{6,32}$";

  /**
   * The page is picked from the "page" argument; missing arguments or any other value fall back to
   * the account-entry step.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view =
        inflater.inflate(
            ResUtil.getResId(getActivity(), "layout", "fragment_register"),
            container,
            false);
    Bundle bundle = getArguments();
    if (bundle != null) {
      if ("ConfirmRegister".equals(bundle.getString("page"))) {
        initConfirmRegisterPage(view);
      } else if ("SuccessRegister".equals(bundle.getString("page"))) {
        initSuccessRegisterPage(view);
      } else { // 注册确认账号
        initConfirmAccountPage(view);
      }
    } else {
      initConfirmAccountPage(view);
    }
    return view;
  }

  private void initConfirmAccountPage(View view) {
    getActivity()
        .setTitle(ResUtil.getLocalString("lt_login_common_register_account")); // 标题

    final CheckBox checkBox =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "agree_checkbox"));
    checkBox.setText(ResUtil.getLocalString("lt_android_read_and_agree_text")); // 勾选框提示

    final EditText usernameText =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "username"));
    usernameText.setHint(ResUtil.getLocalString("lt_android_input_email_msg")); // 用户名输入框

    Button confirmBtn =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_account_btn"));
    confirmBtn.setText(ResUtil.getLocalString("lt_android_confirm_account_text")); // 确认账号按钮

    TextView pritatixProvisionText =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "pritatix_provision"));
    pritatixProvisionText.setText(ResUtil.getLocalString("lt_android_pritatix_provision_text"));
    // Opens the bundled html/protocol.html asset through SdkActivity rather than a remote URL.
    pritatixProvisionText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String assetPath =
                ResUtil.getAssetFileUri(getActivity(), "html", "protocol.html", true);
            openSDKActivity(BaseObject.class.getName(), assetPath);
          }
        });

    confirmBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Checks run in a fixed order (consent, non-empty, email format), and the first
            // failure shows a toast and stops the click.
            if (!checkBox.isChecked()) {
              String message = ResUtil.getLocalString("lt_android_read_and_agree_register_msg");
              showToast(getActivity(), message, Toast.LENGTH_LONG);
              return;
            }
            String username = usernameText.getText().toString();
            if (TextUtils.isEmpty(username)) { // 非空校验
              String message = ResUtil.getLocalString("lt_android_null_username_msg");
              showToast(getActivity(), message, Toast.LENGTH_LONG);
              return;
            }
            if (!Pattern.compile(EMAIL_EXP).matcher(username).matches()) { // 邮箱格式校验
              String message = ResUtil.getLocalString("lt_android_username_no_email_msg");
              showToast(getActivity(), message, Toast.LENGTH_LONG);
              return;
            }
            // The username travels to the next step only through this Bundle; switchPage adds the
            // "page" key to it.
            Bundle bundle = new Bundle();
            bundle.putString("username", usernameText.getText().toString());
            switchPage("ConfirmRegister", bundle);
          }
        });
  }

  /**
   * Reuses the same layout: register_page is hidden and confirm_page shown. It relies on arguments
   * carrying "username", which only the account step sets.
   */
  private void initConfirmRegisterPage(View view) {
    String title = ResUtil.getLocalString("lt_android_confirm_register_text");
    getActivity().setTitle(title); // 标题
    final String username = getArguments().getString("username");

    LinearLayout registerPage =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "register_page"));
    registerPage.setVisibility(View.GONE);

    LinearLayout confirmPage =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_page"));
    confirmPage.setVisibility(View.VISIBLE);

    final TextView pwdText =
        confirmPage.findViewById(ResUtil.getResId(getActivity(), "id", "register_password"));
    pwdText.setHint(ResUtil.getLocalString("lt_android_input_register_password_msg")); // 注册密码输入框
    final TextView confirmPwdText =
        confirmPage.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_password"));
    confirmPwdText.setHint(ResUtil.getLocalString("lt_android_confirm_password_msg")); // 再次确认密码

    Button submitBtn =
        confirmPage.findViewById(ResUtil.getResId(getActivity(), "id", "register_submit_btn"));
    submitBtn.setText(ResUtil.getLocalString("lt_android_confirm_register_text")); // 确认注册按钮

    // The reply may arrive off the main thread. isAdded is checked first because a detached
    // fragment has no activity to post to. A null map means the request failed, and only the
    // string "1" in "status" counts as success.
    final Callable cb =
        new Callable<Map>() {
          @Override
          public void call(final Map map) {
            if (!isAdded()) {
              return;
            }
            getActivity()
                .runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        if (map == null) {
                          String message = ResUtil.getLocalString("lt_android_network_abnormal_msg");
                          showToast(getActivity(), message, Toast.LENGTH_LONG);
                        } else {
                          if ("1".equals(map.get("status"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("username", username);
                            stickPage("SuccessRegister", bundle);
                          } else {
                            // Any other status is looked up as a localized error code,
                            // concatenated with "" so a null status becomes the key "null". An
                            // empty lookup falls back to the generic network message.
                            String tip =
                                ResUtil.getLocalErrorcodeString(map.get("status") + "");
                            tip =
                                TextUtils.isEmpty(tip)
                                        ? ResUtil.getLocalString("lt_android_network_abnormal_msg")
                                        : tip;
                            showToast(getActivity(), tip, Toast.LENGTH_LONG);
                          }
                        }
                      }
                    });
          }
        };
    submitBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Checks run in this order: password empty, password format, confirmation empty, then
            // equality. Only the format check uses a long toast.
            String password = pwdText.getText().toString();
            String confirmPassword = confirmPwdText.getText().toString();
            if (TextUtils.isEmpty(password)) {
              String message = ResUtil.getLocalString("lt_android_input_register_password_msg");
              showToast(getActivity(), message, Toast.LENGTH_SHORT);
              return;
            }
            if (!Pattern.compile(PWD_EXP).matcher(password).matches()) { // 密码规则校验
              String message = ResUtil.getLocalString("lt_android_password_format_error_msg");
              showToast(getActivity(), message, Toast.LENGTH_LONG);
              return;
            }
            if (TextUtils.isEmpty(confirmPassword)) {
              String message = ResUtil.getLocalString("lt_android_confirm_password_msg");
              showToast(getActivity(), message, Toast.LENGTH_SHORT);
              return;
            }
            if (!password.equals(confirmPassword)) {
              String message = ResUtil.getLocalString("lt_android_password_not_same_msg");
              showToast(getActivity(), message, Toast.LENGTH_SHORT);
              return;
            }

            UserBean ub = new UserBean();
            ub.setUsername(username);
            // The password is never sent in clear: it is encrypted with DesUtil under
            // BaseConstantUtil.G_1, and an empty result aborts registration with an
            // encrypt-failure toast.
            String password_new = DesUtil.encrypt(password, BaseConstantUtil.G_1);
            if(TextUtils.isEmpty(password_new)) {
              String message = ResUtil.getLocalString("lt_android_encrypt_fail_msg");
              showToast(getActivity(), message, Toast.LENGTH_SHORT);
              return;
            }
            ub.setUserpwd(password_new);
            // The cookie is built from "username|encryptedPassword" and encrypted again with the
            // same key, so it has to be set after setUserpwd.
            String cookie = CookieUtil.encryptMsg(username + '|' + ub.getUserpwd(), BaseConstantUtil.G_1);
            ub.setCookie(cookie);
            ub.setLang(PhoneUtil.getLanguage(getActivity()));
            PritatixSdkUserLite.emailRegister(ub, cb);
          }
        });
  }

  /**
   * Guards resend clicks during the countdown. setOnClickListener makes the text clickable at
   * once, so this flag, not setClickable, is what blocks early clicks.
   */
  private boolean canResend = false;

  /**
   * Success step: shows the activation message and starts a 60-second countdown at once.
   * countdownCallable turns the resend text blue, clickable and enabled.
   */
  private void initSuccessRegisterPage(View view) {
    String title = ResUtil.getLocalString("lt_android_success_register_text");
    getActivity().setTitle(title);
    final String username = getArguments().getString("username");

    LinearLayout registerPage =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "register_page"));
    registerPage.setVisibility(View.GONE);

    LinearLayout successPage =
        view.findViewById(ResUtil.getResId(getActivity(), "id", "success_page"));
    successPage.setVisibility(View.VISIBLE);

    TextView tvSuccessTipTitle =
        successPage.findViewById(ResUtil.getResId(getActivity(), "id", "tv_success_tip_title"));
    tvSuccessTipTitle.setText(ResUtil.getLocalString("lt_android_success_register_text"));

    TextView tvActivateAccountMsg =
        successPage.findViewById(ResUtil.getResId(getActivity(), "id", "tv_activate_account_msg"));
    tvActivateAccountMsg.setText(ResUtil.getLocalString("lt_android_activate_account_msg"));

    final CountdownWidget countdownWidget =
        successPage.findViewById(ResUtil.getResId(getActivity(), "id", "countdown_widget"));
    final TextView resendText =
        successPage.findViewById(ResUtil.getResId(getActivity(), "id", "resend_text"));
    resendText.setText(ResUtil.getLocalString("lt_android_resend_text1"));

    final Callable countdownCallable =
        new Callable() {
          @Override
          public void call(Object o) {
            canResend = true;
            String text = ResUtil.getLocalString("lt_android_resend_text");
            resendText.setTextColor(Color.parseColor("#478ce0"));
            resendText.setText(text);
            resendText.setClickable(true);
          }
        };
    resendText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A resend sends the activation email with no result callback, then resets the gray,
            // disabled state and restarts the 60-second countdown with the same callable.
            if(canResend){
              PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_ACTIVATE, null);
              canResend = false;
              String text = ResUtil.getLocalString("lt_android_resend_text1");
              resendText.setTextColor(Color.GRAY);
              resendText.setText(text);
              resendText.setClickable(false);
              countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
            }
          }
        });
    countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
  }

  /**
   * The current step is hidden, not replaced, so it keeps its input and reappears when this
   * transaction is popped by back.
   */
  private void switchPage(String page, Bundle bundle) {
    int fragmentPlaceholderId =
        ResUtil.getResId(getActivity(), "id", "fragment_placeholder");

    RegisterFragment fg = new RegisterFragment();
    bundle.putString("page", page);
    fg.setArguments(bundle);

    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.hide(RegisterFragment.this);
    ft.add(fragmentPlaceholderId, fg);
    ft.addToBackStack(null);
    ft.commit();
  }

  /**
   * popBackStackImmediate with null and INCLUSIVE pops every entry at once, undoing the earlier
   * account-to-password hide, so back from the success step cannot reach the password form. The
   * success fragment is still pushed as a new entry.
   */
  private void stickPage(String page, Bundle bundle) {
    int fragmentPlaceholderId =
        ResUtil.getResId(getActivity(), "id", "fragment_placeholder");

    RegisterFragment fg = new RegisterFragment();
    bundle.putString("page", page);
    fg.setArguments(bundle);

    FragmentManager fragmentManager = getFragmentManager();
    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.add(fragmentPlaceholderId, fg);
    ft.addToBackStack(null);
    ft.commit();
  }

  /**
   * Toasts are centred on the screen instead of the default bottom position.
   */
  private void showToast(Context context, CharSequence text, int duration) {
    Toast toast = Toast.makeText(context, text, duration);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Same extras as the dialog's launcher, but the caller chooses objectName.
   */
  protected void openSDKActivity(String objectName, String url) {
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putString("objectName", objectName);
    Intent intent = new Intent();
    intent.setClass(getActivity(), SdkActivity.class);
    intent.putExtras(bundle);
    getActivity().startActivity(intent);
  }
}
