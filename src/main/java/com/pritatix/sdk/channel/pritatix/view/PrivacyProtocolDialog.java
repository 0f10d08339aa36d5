/*
 * Shows a privacy-consent panel with two underlined links that open policy pages and two buttons,
 * in one of two modes chosen by isManage. The constructor only registers a listener, so all view
 * lookup, text and click wiring happens in initViewAction when the parent panel builds its sub
 * view. In normal mode (showNomal) accepting dismisses the panel and fires the login callback, and
 * declining finishes the activity and ends the process. In manage mode (showManagePage) the left
 * button opens a confirmation dialog that revokes consent and logs the user out. Every button
 * click goes through initBtnAnimation, so the real action runs only after a short scale animation
 * ends.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.ResUtil;

/** 隐私政策弹框 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog {
  /**
   * Mode flag, read both when the view is built (button labels) and again at each click, so
   * changing it later affects the click behaviour but not the labels.
   */
  private boolean isManage = false;
  private Activity mContext;
  /**
   * Set only by showNomal; called with null once the user accepts in normal mode.
   */
  private Callable mLoginCallback;
  private boolean isDialog = false;

  /**
   * All view setup is deferred to the sub-view listener, which also receives the screen
   * orientation, though initViewAction does not use it.
   */
  public PrivacyProtocolDialog(Activity context) {
    super(context);
    mContext = context;
    setContentView("privacy_protocol_dialog", true);
    setOnCreateSubViewListener(
        new IOnCreateSubViewListener() {
          @Override
          public void setSubViewAction(View view, int screenOrientation) {
            initViewAction(view, screenOrientation);
          }
        });
  }

  /**
   * Only sets fields: a normal-mode consent with a callback, and it clears isManage so an earlier
   * showManagePage does not linger.
   */
  public void showNomal(Callable callable) {
    mLoginCallback = callable;
    isDialog = true;
    isManage = false;
  }

  /**
   * Leaves mLoginCallback as it was; in manage mode the callback is never invoked.
   */
  public void showManagePage() {
    isManage = true;
  }

  /**
   * Views are found by resource name through ResUtil, so the layout must define info_text,
   * protocol_text, privacy_text, btn_left and btn_right, or the lookups yield null and the setText
   * calls fail.
   */
  private void initViewAction(View view, int screenOrientation) {
    final Activity activity = mContext;
    if (activity == null) {
      return;
    }
    TextView tv =
        view.findViewById(ResUtil.getResId(activity, "id", "info_text"));
    tv.setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));

    final TextView protocolText =
        view.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
    LocalLanguageUtil.getInstance().getCurrentLanguage();
    // Paint.setFlags replaces the whole flag set, so this text is drawn with the underline flag
    // alone.
    protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    protocolText.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
    protocolText.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Type 2 pairs with the user-protocol label, while the privacy link below asks for
            // type 1; the URL opens inside SdkActivity.
            String path = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 2);
            openSDKActivity(activity, path);
          }
        });

    final TextView privacyText =
        view.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
    privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    privacyText.setText(ResUtil.getLocalString("lt_privacy_common_private"));
    privacyText.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            String path = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 1);
            openSDKActivity(activity, path);
          }
        });

    Button btnRight =
        view.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
    btnRight.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
    // The right button always calls back(); outside manage mode it then finishes the activity and
    // calls System.exit(0), so declining ends the whole process.
    initBtnAnimation(
        btnRight,
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            back();
            if (!isManage) {
              activity.finish();
              System.exit(0);
            }
          }
        });

    Button btnLeft =
        view.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
    btnLeft.setText(ResUtil.getLocalString("lt_other_common_ok"));
    initBtnAnimation(
        btnLeft,
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // In manage mode accepting does not dismiss; it asks for confirmation before revoking
            // consent.
            if (isManage) {
              OverseaShowTipDialogManager.getInstanse()
                  .showCancelPrivacyPolicy(
                      activity,
                      new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                          UserBean userInfo =
                              PritatixUserManagerLite.getInstance().getLoginUser();
                          if (userInfo == null || userInfo.getSid() == null) {
                            Toast.makeText(
                                    activity,
                                    ResUtil.getLocalString("lt_android_data_format_msg"),
                                    Toast.LENGTH_LONG)
                                .show();
                            return false;
                          }
                          String sid = userInfo.getSid();
                          PritatixServiceLite.dissAgreePrivacyPolicy(sid, activity);
                          PritatixUserManagerLite.getInstance().userLogout(activity);
                          PritatixServiceLite.reportDisagreeSeaPolicy(sid, activity, "取消授权并退出");
                          return false;
                        }

                        @Override
                        public boolean right() {
                          return false;
                        }
                      });
            } else {
              // Normal accept: the panel is dismissed before the callback runs, so the callback
              // sees it already closed.
              PrivacyProtocolDialog.this.dismiss();
              if (mLoginCallback != null) {
                mLoginCallback.call(null);
              }
            }
          }
        });
    // Applied after the listeners are set, at build time only: showManagePage must take effect
    // before the sub view is built to get the manage labels.
    if (isManage) {
      btnLeft.setText(ResUtil.getLocalString("lt_android_cancel_privacy_policy_text"));
      btnRight.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
    }
  }

  /**
   * Opens the URL in SdkActivity with BaseObject's class name passed as objectName.
   */
  private void openSDKActivity(Activity activity, String url) {
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putString("objectName", BaseObject.class.getName());
    Intent intent = new Intent();
    intent.setClass(activity, SdkActivity.class);
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }

  /**
   * 文件是否在本地协议目录.
   *
   * @param name 文件全称.
   * @return {boolean}
   */
  private boolean isFileExists(String name) {
    boolean isExist = false;
    try {
      String[] names = mContext.getAssets().list("html/localProtocols");
      if (names != null && names.length > 0) {
        for (String n : names) {
          if (n.equals(name)) {
            isExist = true;
            break;
          }
        }
      }
      return isExist;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isExist;
  }

  /**
   * Wraps a button with press feedback; the touch and long-click listeners return false, so events
   * still flow on to the click listener.
   */
  private void initBtnAnimation(final Button button, final View.OnClickListener listener) {
    button.setOnTouchListener(
        new View.OnTouchListener() {
          private float startX;
          private float startY;
          private float offsetX;
          private float offsetY;

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            try {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  startX = event.getX();
                  startY = event.getY();
                  break;

                // A release counts as a drag only past 5 px on the dominant axis. For example,
                // down at (10,10) and up at (30,12) gives offsetX 20 over offsetY 2, and 20 > 5,
                // so it animates; up at (12,11) gives 2, so no animation.
                case MotionEvent.ACTION_UP:
                  offsetX = event.getX() - startX;
                  offsetY = event.getY() - startY;
                  if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    if (offsetX < -5) {
                      ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                    } else if (offsetX > 5) {
                      ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                    } else {
                      break;
                    }
                  } else {
                    if (offsetY < -5) {
                      ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                    } else if (offsetY > 5) {
                      ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
                    } else {
                      break;
                    }
                  }
                  break;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            return false;
          }
        });

    button.setOnLongClickListener(
        new View.OnLongClickListener() {

          @Override
          public boolean onLongClick(View v) {
            ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f).start();
            return false;
          }
        });

    // The caller's listener runs in onAnimationEnd, so every action in this dialog is delayed by
    // the 1 → 0.6 → 1 scaleX animation's duration.
    button.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(final View v) {
            ObjectAnimator objAnimator = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0.6f, 1f);
            objAnimator.addListener(
                new Animator.AnimatorListener() {

                  @Override
                  public void onAnimationStart(Animator animation) {}

                  @Override
                  public void onAnimationRepeat(Animator animation) {}

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    listener.onClick(v);
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {}
                });
            objAnimator.start();
          }
        });
  }
}
