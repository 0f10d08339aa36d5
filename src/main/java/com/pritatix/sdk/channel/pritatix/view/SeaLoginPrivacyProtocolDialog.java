/*
 * Shows a consent panel where the user must accept the user agreement and privacy policy before
 * login goes on. The constructor picks the layout and leaves all wiring to initViewAction, which
 * the base class calls with the created view. showNormal stores the sid and callback that those
 * handlers read later, so it must come before OK is pressed. OK passes true to the callback only
 * once isAgreement is set, either by the round check toggle or at once when the config hides that
 * toggle. Back only reports the refusal, and the link texts open their pages in SdkActivity or, on
 * some devices, in an outside viewer.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

public class SeaLoginPrivacyProtocolDialog extends CommonLongPanelDialog {
    /**
     * Activity used for resources, toasts and starting pages; handlers capture it as a final
     * local, and a null here makes initViewAction skip all wiring.
     */
    private Activity mContext;
    /**
     * Empty until showNormal sets it; the back button sends it with the refusal report.
     */
    private String mSid = "";
    /**
     * Changed only through the callable passed to setAgreement; the OK handler and the check
     * toggle both read it at click time.
     */
    private boolean isAgreement = false;
    /**
     * Set by showNormal and called with true when OK is pressed after agreement; nothing here
     * calls it with false.
     */
    private Callable mCallback;

    public SeaLoginPrivacyProtocolDialog(final Activity context) {
        super(context);
        mContext = context;
        setContentView("ltsea_login_privacy_protocol_dialog", true);
        // The sub views do not exist yet, so finding views and adding listeners waits until the
        // base class hands over the inflated view.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        });
    }

    /**
     * 设置参数与回调
     *
     * @param sid      上报不同意政策时使用
     * @param callback 同意协议后回调 true
     */
    public void showNormal(String sid, Callable callback) {
        // Handlers read these fields when clicked rather than capturing them, so a later call
        // replaces the sid and callback even for buttons already wired.
        mSid = sid;
        mCallback = callback;
    }

    /**
     * Each view is found by resource name through ResUtil and given a localized string. One
     * exception, such as a missing view giving a null, stops the wiring of every view after it and
     * is only printed.
     */
    private void initViewAction(View view, int screenOrientation) {
        final Activity activity = mContext;
        if (activity == null) {
            return;
        }
        try {
            // 信息文本
            TextView tvInfo = view.findViewById(ResUtil.getResId(activity, "id", "info_text"));
            tvInfo.setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));

            // 用户协议文本
            TextView tvUserProtocol = view.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
            // setFlags replaces the paint's whole flag set with the underline flag alone, rather
            // than adding to it.
            tvUserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvUserProtocol.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
            tvUserProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is looked up on every click, with 2 passed for this link and 1 for
                    // the privacy link below.
                    String privacyUrl = SdkConfigManager.getInstanse()
                            .getPrivacyProtocolUrl(mContext, 2);
                    openSDKActivity(activity, privacyUrl);
                }
            });

            // 隐私协议文本
            TextView tvPrivateProtocol = view.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
            tvPrivateProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            tvPrivateProtocol.setText(ResUtil.getLocalString("lt_privacy_common_private"));
            tvPrivateProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String privateUrl = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 1);
                    openSDKActivity(activity, privateUrl);
                }
            });

            // 同意按钮
            Button btnOk = view.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
            btnOk.setText(ResUtil.getLocalString("lt_other_common_ok"));
            // initBtnAnimation plays a shrink pulse first and runs this handler only when that
            // animation ends.
            initBtnAnimation(btnOk, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAgreement) {
                        mCallback.call(true);
                    }else{
                        // Without agreement the callback is not called and the panel stays; a
                        // short toast asks the user to agree.
                        Toast.makeText(activity, ResUtil.getLocalString("lt_android_login_agreement_privacy"), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // 返回按钮
            Button btnBack = view.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
            btnBack.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
            initBtnAnimation(btnBack, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the report is sent; this handler neither closes the panel nor calls
                    // mCallback.
                    PritatixServiceLite.reportDisagreeSeaPolicy(mSid, activity, "不同意相关政策");
                }
            });

            // Runs after the buttons are wired, so the hidden-toggle case can set agreement before
            // the user touches anything.
            setAgreement(activity, view, new Callable<Boolean>() {
                @Override
                public void call(Boolean agree) {
                    isAgreement = agree;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toggle to the unchosen icon. On each tap it swaps the icon and passes the opposite
     * of isAgreement to callable, which writes it back, so icon and field stay in step only
     * through that callable. Example: a first tap with false shows the chosen icon and sets true;
     * a second tap returns both to unchosen.
     */
    private void setAgreement(final Activity activity, View view, final Callable<Boolean> callable) {
        try {

            //同意条款按钮
            final ImageView agreementBtn = view.findViewById(ResUtil.getResId(activity, "id", "iv_agreement_btn"));
            agreementBtn.setImageResource(ResUtil.getMipmapId(activity, "ic_sea_agreement_unchoose_round"));
            agreementBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAgreement) {
                        agreementBtn.setImageResource(
                                ResUtil.getMipmapId(activity, "ic_sea_agreement_unchoose_round"));
                        callable.call(false);
                    } else {
                        agreementBtn.setImageResource(
                                ResUtil.getMipmapId(activity, "ic_sea_agreement_choose_round"));
                        callable.call(true);
                    }
                }
            });

            //隐藏勾选按钮，默认用户同意
            if (SdkConfigManager.getInstanse().isNeedCheckPrivacy()){
                agreementBtn.setVisibility(View.GONE);
                callable.call(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike initViewAction, a failure here also tells the user with a long toast.
            Toast.makeText(activity, ResUtil.getLocalString("lt_android_exception_happened_tips"),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An outside ACTION_VIEW viewer is used when both the Xiaomi API 30+ check and
     * isOpenYuenanCheck hold; otherwise the page opens in SdkActivity.
     */
    private void openSDKActivity(Activity activity, final String url) {
        if (isXiaomiEleven() && SdkConfigManager.getInstanse().isOpenYuenanCheck()) {
            openUrlOut(activity, url);
        } else {
            // SdkActivity receives the page address under the key url and the BaseObject class
            // name under objectName.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("objectName", BaseObject.class.getName());
            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    private boolean isXiaomiEleven() {
        try {
            // The brand is trimmed and upper-cased, so "Xiaomi " matches. SDK_INT > Q means API
            // 30 and later. Any exception, such as a null brand, counts as not matching.
            return PhoneUtil.getDeviceBrand().trim().toUpperCase().contains("XIAOMI")
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW; if no handler exists or the URL is null,
     * the exception is only printed and nothing opens.
     */
    private void openUrlOut(Activity context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the button a scaleX pulse from 1.0 down to 0.6 and back on swipes, long presses and
     * clicks, and runs listener only after the click pulse ends.
     */
    private void initBtnAnimation(final Button button, final View.OnClickListener listener) {
        button.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The down position is kept in this listener's own fields, so each
                            // button tracks its own touches.
                            startX = event.getX();
                            startY = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;

                            // The larger axis picks the direction, and a move of more than 5
                            // pixels either way plays the pulse; all four branches play the same
                            // one. Example: down at (10, 10) and up at (2, 12) give offsets -8 and
                            // 2, so the x branch runs and -8 < -5 pulses.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {//右 - 左
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                } else if (offsetX > 5) {//左 - 右
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                }
                            } else {
                                if (offsetY < -5) {//下 - 上
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                } else if (offsetY > 5) {//上 - 下
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the event unconsumed, so the view's own click and long
                // press detection still runs.
                return false;
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F).start();
                // Returning false leaves the long press unhandled, so lifting the finger can still
                // deliver onClick as well.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Uses the animator's default duration, and the action waits for it to finish.
                ObjectAnimator animator = ObjectAnimator.ofFloat(button, "scaleX", 1.0F, 0.6F, 1.0F);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Android also calls onAnimationEnd after a cancel, so the action runs
                        // even when the pulse is cut short.
                        listener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animator.start();

            }
        });
    }
}
