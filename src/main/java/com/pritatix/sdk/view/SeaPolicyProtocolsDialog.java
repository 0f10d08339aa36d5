/*
 * Shows a panel with user-agreement and privacy-policy links, an agreement tick, and agree and
 * disagree buttons. OK passes true to the callback given to showNormal only when isAgreement is
 * set, either by the tick or by configuration; otherwise it shows a toast. Disagree, back and
 * close all go through reportDisagreementPolicy, which reports the refusal and then finishes the
 * activity and exits the process. Both buttons act only after a short scale animation ends, and
 * the links open either in SdkActivity or in an external browser depending on device and
 * configuration.
 */
package com.pritatix.sdk.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 首次登录时隐私政策对话框
 */
public class SeaPolicyProtocolsDialog extends BaseCommonLongPanelDialog {

    /**
     * Used for view lookups, toasts and starting the link pages.
     */
    private Activity mContext;
    /**
     * Written only through the callback passed to setAgreement; while false, OK shows a toast
     * instead of agreeing.
     */
    private boolean isAgreement = false;
    /**
     * Set by showNormal; the OK handler calls it directly, so showNormal must be called before the
     * user can press OK.
     */
    private Callable mCallback;

    public SeaPolicyProtocolsDialog(final Activity context) {
        super(context);

        mContext = context;
        setContentView("ltsea_privacy_protocol_dialog", true);

        // initViewAction wires the body view whenever this listener is invoked.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View body, int screenOrientation) {
                SeaPolicyProtocolsDialog.this.initViewAction(body, screenOrientation);
            }
        });

        // Back and close count as refusing the policies, so either one ends the app.
        setListener(new Listener() {

            @Override
            public void onBack() {
                SeaPolicyProtocolsDialog.this.reportDisagreementPolicy(context);
            }

            @Override
            public void onClose() {
                SeaPolicyProtocolsDialog.this.reportDisagreementPolicy(context);
            }
        });
    }

    public void showNormal(Callable callFunc) {
        this.mCallback = callFunc;
    }

    /**
     * Each view is found by id name; if one is missing, findViewById returns null, the next call
     * throws, and the catch leaves the remaining controls unwired.
     */
    private void initViewAction(View body, int screenOrientation) {
        final Activity activity = mContext;
        if (activity == null) {
            return;
        }

        try {
            // 提示语句
            TextView infoTxt = body.findViewById(ResUtil.getResId(activity, "id", "info_text"));
            String infoStr = ResUtil.getLocalString("lt_privacy_common_read_protocol");
            infoTxt.setText(infoStr);

            // 协议
            TextView protocolTxt = body.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
            LocalLanguageUtil.getInstance().getCurrentLanguage();
            protocolTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            protocolTxt.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
            protocolTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 用户协议
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 2);
                    openSDKActivity(activity, url);
                }
            });

            // 隐私政策
            TextView privacyTxt = body.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
            privacyTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacyTxt.setText(ResUtil.getLocalString("lt_privacy_common_private"));
            privacyTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 隐私政策
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 1);
                    openSDKActivity(activity, url);
                }
            });

            // 同意按钮
            Button sureBtn = body.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
            sureBtn.setText(ResUtil.getLocalString("lt_other_common_ok"));
            initBtnAnimation(sureBtn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the field when the animation ends, so the tick state at that moment
                    // decides.
                    if (SeaPolicyProtocolsDialog.this.isAgreement) {
                        // 同意回调
                        SeaPolicyProtocolsDialog.this.mCallback.call(true);
                    } else {
                        String message = ResUtil.getLocalString("lt_android_login_agreement_privacy");
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 不同意按钮
            Button disagreeBtn = body.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
            disagreeBtn.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
            initBtnAnimation(disagreeBtn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Refusing ends the app after reporting, with no confirmation step.
                    SeaPolicyProtocolsDialog.this.reportDisagreementPolicy(activity);
                }
            });

            // This callback writes isAgreement, which both the OK handler and the tick's own
            // toggle read.
            setAgreement(activity, body, new Callable<Boolean>() {

                @Override
                public void call(Boolean isChecked) {
                    SeaPolicyProtocolsDialog.this.isAgreement = isChecked;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否同意协议
     *
     * @param view
     * @param callFunc
     */
    private void setAgreement(final Activity activity, View view, final Callable<Boolean> callFunc) {
        // The tick always starts unchecked, and each click picks the new image from isAgreement,
        // so image and state stay in step only because callFunc writes that field.
        try {
            final ImageView agreementBtn = view
                    .findViewById(ResUtil.getResId(activity, "id", "iv_agreement_btn"));

            // 当前按钮状态 false-未选中，true-选中
            agreementBtn
                    .setImageResource(ResUtil.getMipmapId(activity, "ic_sea_agreement_unchoose_round"));

            // 绑定按钮事件
            agreementBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (isAgreement) {
                        // 未选中
                        agreementBtn.setImageResource(ResUtil.getMipmapId(activity, "ic_sea_agreement_unchoose_round"));
                        callFunc.call(false);
                    } else {
                        // 选中
                        agreementBtn.setImageResource(ResUtil.getMipmapId(activity, "ic_sea_agreement_choose_round"));
                        callFunc.call(true);
                    }
                }
            });

            // 根据配置隐藏按钮并默认同意
            if (SdkConfigManager.getInstanse().isNeedCheckPrivacy()) {
                agreementBtn.setVisibility(View.GONE);
                callFunc.call(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure here also shows a long toast with the localized error text.
            String txt = ResUtil.getLocalString("lt_android_exception_happened_tips");
            Toast.makeText(activity, txt, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 启动SDKActivity
     *
     * @param activity 上下文
     * @param url
     */
    private void openSDKActivity(Activity activity, String url) {
        // Only Xiaomi devices on API 30 or later with isOpenYuenanCheck enabled use an external
        // browser; every other case opens SdkActivity.
        if (isXiaomiEleven() && SdkConfigManager.getInstanse().isOpenYuenanCheck()) {
            // 小米手机
            openUrlOut(activity, url);
        } else {
            // SdkActivity receives the page under "url" and the BaseObject class name under
            // "objectName".
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("objectName", BaseObject.class.getName());

            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 是否是Android 11及以上的小米设备
     */
    private boolean isXiaomiEleven() {
        boolean isXiaomi11 = false;
        try {
            String brand = PhoneUtil.getDeviceBrand(); // 获取品牌

            // 统一转义成大写，忽略大小写
            brand = brand.trim().toUpperCase();
            // SDK_INT > Q means API 30 or later; a null brand throws, which yields false.
            if (brand.contains("XIAOMI") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                isXiaomi11 = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isXiaomi11;
    }

    /**
     * 打开外部浏览器
     *
     * @param context 上下文
     * @param url
     */
    private void openUrlOut(Activity context, String url) {
        try {
            // If no app handles ACTION_VIEW for the URI, or url is null, the exception is printed
            // and nothing opens.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initBtnAnimation(final Button button, final View.OnClickListener listener) {
        button.setOnTouchListener(new View.OnTouchListener() {

            // startX and startY hold the ACTION_DOWN point until the matching ACTION_UP.
            private float startX, startY, offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();

                            break;

                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;

                            // Only a move of more than 5 pixels on the dominant axis animates:
                            // down (10,10) and up (20,12) give offsetX 10 and animate, while up
                            // (12,11) does not, leaving the click handler to animate.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) // 左右滑动
                            {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1).start();
                                }
                            } else if (offsetY < -5) {
                                ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1).start();
                            } else if (offsetY > 5) {
                                ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1).start();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the event reach the view's own click and long-click
                // handling.
                return false;
            }
        });

        button.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1);
                anim.start();
                // Returning false leaves the long press unconsumed, so on release the click
                // listener still runs and plays its own animation.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The action is deferred to onAnimationEnd, so it runs after the shrink and regrow
                // finish; each tap starts its own animator and delivers its own click.
                ObjectAnimator anim = ObjectAnimator.ofFloat(button, "scaleX", 1, 0.6f, 1);
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

                anim.start();
            }
        });
    }

    /**
     * 不同意相关政策
     */
    private void reportDisagreementPolicy(final Activity activity) {
        try {
            // 越南灰度包重置首次弹窗标记
            if (SdkConfigManager.getInstanse().isYuenanGzone()) {
                SharedPreferencesUtil.put(activity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_is_first_page_show",
                        false);
            }

            // The report carries only the current time formatted as yyyy-MM-dd HH:mm:ss.
            Map map = new HashMap<>();
            map.put("time", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));

            String contants = ObjectUtil.toJson(map);
            ShushuLogHelper.getInstance().clickReport(activity, "首次弹窗不同意相关政策", contants, new Callable() {

                @Override
                public void call(Object params) {
                    // Exit happens only when clickReport invokes this callback; System.exit(0)
                    // after finish ends the whole process, not just this activity.
                    activity.finish();
                    System.exit(0);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

            // If building or sending the report throws, the app still finishes and exits without a
            // report.
            activity.finish();
            System.exit(0);
        }
    }
}
