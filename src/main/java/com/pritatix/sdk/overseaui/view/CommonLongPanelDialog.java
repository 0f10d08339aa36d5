/*
 * Shows a panel dialog built on CustomScaleDialog: a fixed frame layout with back, logo and close
 * icons, plus a content area into which a caller-named layout is inflated. Options such as icon
 * visibility, layout ratios and listeners are kept in fields. setContentView creates the wrapped
 * dialog and registers a create-view callback. When the wrapped dialog builds its views, that
 * callback finds the icons, applies the stored visibility, inflates the content, passes it to the
 * sub-view listener and then attaches the icon handlers. Back and close clicks pop the activity's
 * entry from the shared DialogStack and notify Listener. show, hide, display and dismiss forward
 * to the wrapped dialog and do nothing before setContentView.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonLongPanelDialog implements IDialog {

    /**
     * Activity used to resolve resources by name, to inflate the content layout and as the key for
     * every DialogStack call.
     */
    private Activity mContext;

    /**
     * These visibility values are read only inside the create-view callback, so the setters affect
     * the icons only if called before the wrapped dialog builds its views.
     */
    private int closeVisible = View.GONE;
    private int backVisible = View.GONE;
    private int logoVisible = View.VISIBLE;

    /**
     * Ratios handed to the wrapped dialog. They are copied only in setContentView, so later
     * changes are not seen by an already created dialog.
     */
    private float mPorttaitWidthRatio = 0.88f;
    private float mPorttaitHeightRatio = 0.6f;
    private float mLandscapeWidthRatio = 0.8f;
    private float mLandscapeHeightRatio = 0.7f;

    private boolean isCustomize = false;

    /**
     * Created by setContentView and null until then; getScreenOrientation and setLogo read its
     * orientation without a null check.
     */
    private CustomScaleDialog mDialog;

    /**
     * Icon views found in the create-view callback; they stay null until the views exist, which is
     * why setLogo checks iv_logo first.
     */
    private ImageView iv_logo;
    private ImageView iv_back;
    private ImageView iv_close;

    /**
     * Holds the inflated content view; dismiss empties it so a later view creation can add fresh
     * content.
     */
    private LinearLayout contentViewGroup;

    private IOnCreateSubViewListener mOnCreateSubViewListener;

    private Listener mListener;

    public CommonLongPanelDialog(Activity context) {
        this.mContext = context;
    }

    /**
     * Returns the orientation recorded by the wrapped dialog; setContentView must have run first.
     */
    public int getScreenOrientation() {
        return mDialog.mScreenOrientation;
    }

    /**
     * Replaces any earlier wrapped dialog with a new one and defers all inflation to the callback.
     * With autoAdaptScreen false, the name gets an orientation suffix, e.g. "pay" becomes
     * "pay_portrait" or "pay_landscape".
     */
    public void setContentView(final String contentViewName, final boolean autoAdaptScreen) {
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        mDialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        mDialog.setContentView("lt_common_dialog", false);
        // Back-key cancelling is turned off here; the key listener below decides what the back key
        // does instead.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {

            @Override
            public void pressBackKey() {
                // If the stack reports this dialog as showing for the activity, the back key acts
                // like the back icon (pop plus onBack). Otherwise it only dismisses this dialog
                // and leaves the stack unchanged.
                if (DialogStack.getInstance().isShow(CommonLongPanelDialog.this, mContext)) {
                    back();
                } else {
                    dismiss();
                }
            }
        });
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

            @Override
            public void setViewAction(View view, int orientation) {
                // All IDs are resolved by name through ResUtil; orientation is passed to the
                // callback each time views are created.
                iv_back = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_back"));
                iv_logo = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_logo"));
                iv_close = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
                iv_back.setVisibility(backVisible);
                iv_close.setVisibility(closeVisible);
                iv_logo.setVisibility(logoVisible);
                contentViewGroup = view.findViewById(ResUtil.getResId(mContext, "id", "lt_view_dialog_content"));
                // With the logo hidden, the content area gets a white four-corner background of
                // its own.
                if (logoVisible == View.GONE) {
                    contentViewGroup.setBackgroundResource(ResUtil.getMipmapId(mContext, "lt_bg_white_four_corner"));
                }
                View contentView;
                int resId = 0;
                // Picks the layout by name: unchanged when adapting automatically, otherwise
                // suffixed by the wrapped dialog's current orientation.
                if (autoAdaptScreen) {
                    resId = ResUtil.getResId(mContext, "layout", contentViewName);
                } else {
                    if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        resId = ResUtil.getResId(mContext, "layout", contentViewName + "_portrait");
                    } else {
                        resId = ResUtil.getResId(mContext, "layout", contentViewName + "_landscape");
                    }
                }
                // Inflated with no parent, so the MATCH_PARENT, centred LayoutParams are set by
                // hand before the view is added to the content area.
                contentView = LayoutInflater.from(mContext).inflate(resId, null);
                if (contentView != null) {
                    LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    tParam.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(tParam);
                    contentViewGroup.addView(contentView);
                }
                // Lets a subclass fill in the inflated content; it runs before the icon handlers
                // are attached.
                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(contentView, orientation);
                }
                // Must come after the icon lookups above, because initAction dereferences iv_back
                // and iv_close.
                initAction();
            }
        });
    }

    /**
     * Call before setContentView; the ratios are handed to the wrapped dialog only there.
     */
    protected void setLayoutRatio(float porttaitWidthRatio, float porttaitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        isCustomize = true;
        mPorttaitWidthRatio = porttaitWidthRatio;
        mPorttaitHeightRatio = porttaitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        this.mOnCreateSubViewListener = onCreateSubViewListener;
    }

    public void setBackVisible(int visible) {
        backVisible = visible;
    }

    public void setCloseVisible(int visible) {
        closeVisible = visible;
    }

    public void setLogoVisible(int visible) {
        logoVisible = visible;
    }

    public void setListener(Listener litenser) {
        this.mListener = litenser;
    }

    /**
     * Returns silently before the views exist. With autoAdaptScreen false in landscape, "lt_logo"
     * resolves the mipmap "lt_logo_landscape". mDialog is safe to read here because iv_logo is set
     * only after it exists.
     */
    public void setLogo(String resName, boolean autoAdaptScreen) {
        if (iv_logo == null) {
            return;
        }
        String resMid = resName;
        if (!autoAdaptScreen) {
            if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                resMid = resName + "_portrait";
            } else {
                resMid = resName + "_landscape";
            }
        }
        int resId = ResUtil.getMipmapId(mContext, resMid);
        iv_logo.setBackgroundResource(resId);
    }

    /**
     * Gives both icons the same behaviour: a horizontal squeeze pulse on a swipe or long press,
     * and on click a pulse whose end performs the action.
     */
    private void initAction() {
        // On ACTION_UP, the drag along the dominant axis must exceed 5 px to pulse. For example,
        // down at (10,10) and up at (30,12) gives offsetX 20, which beats |2| and is over 5, so
        // the pulse plays. Returning false leaves the event for the click and long-click handlers.
        iv_back.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            offsetX = motionEvent.getX() - startX;
                            offsetY = motionEvent.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        iv_back.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action waits for onAnimationEnd so the pulse is seen first; if the animation
                // is cancelled, no pop or callback happens.
                final ObjectAnimator clickAnim = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                clickAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Pops the activity's top stack entry instead of calling dismiss on this
                        // dialog directly, then reports onBack.
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) {
                            mListener.onBack();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                clickAnim.start();
            }
        });
        // Same swipe-pulse handling as the back icon, applied to the close icon.
        iv_close.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            offsetX = motionEvent.getX() - startX;
                            offsetY = motionEvent.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        iv_close.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ObjectAnimator clickAnim = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                clickAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Same pop as the back icon, but reports onClose instead of onBack.
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) {
                            mListener.onClose();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                clickAnim.start();
            }
        });
    }


    /**
     * Same effect as a back-icon click without the animation; the back key uses it when this
     * dialog is shown.
     */
    public void back() {
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) {
            mListener.onBack();
        }
    }


    /**
     * Clears the whole shared stack, not only this dialog's entry.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mContext);
        }
    }

    @Override
    public void dismiss() {
        // Also removes the inflated content, because the callback adds it again on each view
        // creation and would otherwise stack duplicates.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
    }

    @Override
    public void hide() {
        // Hides only when the wrapped dialog is not already hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }


    /**
     * Gets the inflated content view and the orientation each time the panel's views are created.
     */
    public interface IOnCreateSubViewListener {
        public void setSubViewAction(View view, int orientaion);
    }

    /**
     * onClose is called after a close-icon click; onBack is called after a back-icon click and by
     * back().
     */
    public interface Listener {
        public void onClose();

        public void onBack();
    }
}
