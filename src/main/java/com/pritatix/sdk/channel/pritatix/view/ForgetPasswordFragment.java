/*
 * Runs the forgot-password flow as two pages of one fragment layout, chosen by the "page"
 * argument. The confirm page checks that the typed username is an email and asks
 * PritatixSdkUserLite to send a reset email. It then uses stickPage to swap in a new instance
 * carrying "page"="SuccessRetrieve" and the username. The success page starts a countdown and lets
 * the user resend the same email only after the countdown callback has set canResend. All views
 * and strings are looked up by name through ResUtil, so the layout must define the ids used here.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends Fragment {

    final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";

    /**
     * Gates the resend link. It stays false until the countdown callback runs and is reset on
     * every resend, so at most one email goes out per countdown.
     */
    private boolean canResend = false;

    /**
     * Any "page" value other than "SuccessRetrieve", or no arguments at all, falls back to the
     * confirm page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResUtil.getResId(getActivity(),"layout", "fragment_findpwd"), container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String page = bundle.getString("page");
            if ("SuccessRetrieve".equals(page)) {
                initSuccessRetrievePage(root);
            }
            else {
                initConfirmAccountPage(root);
            }
        }
        else {
            initConfirmAccountPage(root);
        }
        return root;
    }

    private void initConfirmAccountPage(View root) {
        getActivity().setTitle(ResUtil.getLocalString("lt_android_find_pwd_text"));
        CheckBox agreeCheck = root.findViewById(ResUtil.getResId(getActivity(),"id", "agree_checkbox"));
        final EditText usernameText = root.findViewById(ResUtil.getResId(getActivity(),"id", "username"));
        usernameText.setHint(ResUtil.getLocalString("lt_android_input_email_msg"));
        Button confirmButton = root.findViewById(ResUtil.getResId(getActivity(),"id", "confirm_account_btn"));
        confirmButton.setText(ResUtil.getLocalString("lt_android_confirm_account_text"));
        // Hops to the UI thread before touching views or fragments. A null map shows the network
        // message. A "result" of "0" opens RegisterFragment on its "ConfirmRegister" page with the
        // typed username. Any other result looks up "status" as a localized error code and falls
        // back to the network message when that lookup is empty.
        final Callable callable = new Callable<Map>() {
            @Override
            public void call(final Map resultMap) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultMap == null) {
                            String msg = ResUtil.getLocalString("lt_android_network_abnormal_msg");
                            showToast(getActivity(), msg, Toast.LENGTH_LONG);
                        }else {
                            if ("0".equals(resultMap.get("result"))) {
                                int holderId = ResUtil.getResId(getActivity(),"id", "fragment_placeholder");
                                Fragment fragment = new RegisterFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("page", "ConfirmRegister");
                                bundle.putString("username", usernameText.getText().toString());
                                fragment.setArguments(bundle);
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                // Hiding instead of replacing keeps this fragment and its typed
                                // username alive, and the back-stack entry brings it back on Back.
                                ft.hide(ForgetPasswordFragment.this);
                                ft.add(holderId,fragment);
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                String localString = ResUtil.getLocalErrorcodeString(String.valueOf(resultMap.get("status")));
                                String msg = TextUtils.isEmpty(localString) ? ResUtil.getLocalString("lt_android_network_abnormal_msg") : localString;
                                showToast(getActivity(), msg, Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
            }
        };
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameText.getText().toString();
                // Empty input stops here with its own message, before the email pattern is tried.
                if (TextUtils.isEmpty(username)) {
                    String msg = ResUtil.getLocalString("lt_android_null_username_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_LONG);
                    return;
                }
                Pattern pattern = Pattern.compile(EMAIL_EXP);
                Matcher matcher = pattern.matcher(username);
                if (matcher.matches()) {
                    // 直接调用api不去判断帐号是否已注册
                    PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, null);
                    // The success page is shown as soon as the call is issued; with a null
                    // callback, nothing here waits for or checks the send result.
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    stickPage("SuccessRetrieve", bundle);
                }
                else {
                    String msg = ResUtil.getLocalString("lt_android_username_no_email_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void initSuccessRetrievePage(View root) {
        getActivity().setTitle(ResUtil.getLocalString("lt_android_find_pwd_text"));
        // Non-null here because onCreateView only chooses this page when arguments exist; the
        // username comes from the bundle given to stickPage.
        Bundle bundle = getArguments();
        final String username = bundle.getString("username");
        // Both pages live in the same inflated layout, so this page hides the confirm section and
        // reveals the success section.
        LinearLayout confirmPage = root.findViewById(ResUtil.getResId(getActivity(),"id", "confirm_page"));
        confirmPage.setVisibility(View.GONE);
        LinearLayout successPage = root.findViewById(ResUtil.getResId(getActivity(),"id", "success_page"));
        successPage.setVisibility(View.VISIBLE);

        final CountdownWidget countdownWidget = successPage.findViewById(ResUtil.getResId(getActivity(),"id", "countdown_widget"));
        final TextView resendText = successPage.findViewById(ResUtil.getResId(getActivity(),"id", "resend_text"));
        resendText.setText(ResUtil.getLocalString("lt_android_resend_text1"));
        TextView success = successPage.findViewById(ResUtil.getResId(getActivity(),"id", "tv_success"));
        success.setText(ResUtil.getLocalString("lt_android_success_text"));
        TextView tipsText = successPage.findViewById(ResUtil.getResId(getActivity(),"id", "tv_find_pwd_tips"));
        tipsText.setText(ResUtil.getLocalString("lt_android_find_pwd_msg"));

        // Callback handed to countdownWidget. When it is invoked, it recolors the link, swaps its
        // text and sets canResend so the next click sends.
        final Callable countdownCallable = new Callable() {
            @Override
            public void call(Object o) {
                canResend = true;
                resendText.setTextColor(Color.parseColor("#478ce0"));
                String msg = ResUtil.getLocalString("lt_android_resend_text");
                resendText.setText(msg);
                resendText.setClickable(true);
            }
        };

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes the view clickable regardless of the earlier state, so
                // this flag, not clickability, is what blocks clicks while the countdown runs.
                if (canResend) {
                    PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, null);
                    canResend = false;
                    resendText.setTextColor(Color.GRAY);
                    String msg = ResUtil.getLocalString("lt_android_resend_text1");
                    resendText.setText(msg);
                    resendText.setClickable(false);
                    countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
                }
            }
        });

        // The countdown starts at once because the confirm page sent an email just before
        // switching here.
        countdownWidget.startCountdown(getActivity(), 60L, countdownCallable);
    }

    /**
     * Builds a fresh ForgetPasswordFragment and writes pageName into the caller's bundle. Popping
     * with a null name and POP_BACK_STACK_INCLUSIVE first clears every back-stack entry, so the
     * new page does not sit above the confirm page; its own entry lets Back remove it.
     */
    private void stickPage(String pageName, Bundle bundle) {
        int holderId = ResUtil.getResId(getActivity(),"id", "fragment_placeholder");
        Fragment fragment = new ForgetPasswordFragment();
        bundle.putString("page", pageName);
        fragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(holderId,fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showToast(Context ctx, CharSequence message, int duration) {
        Toast toast = Toast.makeText(ctx, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
