/*
 * Builds a panel dialog around a CustomScaleDialog. setContentView creates the wrapped dialog with
 * four size ratios and a shared base layout, then registers a view-creation callback. That
 * callback finds the back, logo and close icons, applies the stored visibilities, inflates the
 * caller's content layout into the content container, passes it to the sub-view listener and wires
 * the icon handlers. Ratios are copied inside setContentView, so setLayoutRatio must come first;
 * visibilities and the sub-view listener are read only when the callback runs. Back and close
 * actions pop DialogStack for the activity, then notify Listener; show, hide, display and dismiss
 * forward to the wrapped dialog once it exists.
 */
package com.pritatix.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * Implements IDialog by delegating to a CustomScaleDialog that is created lazily in
 * setContentView.
 */
public class BaseCommonLongPanelDialog implements IDialog {

    /**
     * Null until setContentView runs, so getScreenOrientation and the orientation branches in
     * setLogo depend on that call having happened first.
     */
    private CustomScaleDialog mDialog;

    private ImageView iv_back;
    private ImageView iv_logo;
    private ImageView iv_close;
    private LinearLayout contentViewGroup;

    /**
     * Defaults hide the back and close icons and show the logo; the creation callback applies
     * whatever values are held at that moment.
     */
    private int closeVisible = View.GONE;
    private int backVisible = View.GONE;
    private int logoVisible = View.VISIBLE;
    private View mContentView;
    private Activity mContext;
    private Listener mListener;
    private Callable<Object> mContentCallable;
    private IOnCreateSubViewListener mOnCreateSubViewListener;

    /**
     * Default ratios, passed to the wrapped dialog as portrait width, portrait height, landscape
     * width and landscape height, in that order.
     */
    private float mPorttaitWidthRatio = 0.88f;
    private float mPorttaitHeightRatio = 0.60f;
    private float mLandscapeWidthRatio = 0.82f;
    private float mLandscapeHeightRatio = 0.66f;
    private boolean isCustomize = false;

    public BaseCommonLongPanelDialog() {
    }

    /**
     * The activity is used for resource id lookup, inflation, showing the wrapped dialog and as
     * the DialogStack key.
     */
    public BaseCommonLongPanelDialog(Activity activity) {
        mContext = activity;
    }

    /**
     * Reads the orientation the wrapped dialog recorded; calling this before setContentView has no
     * dialog to read from.
     */
    public int getScreenOrientation() {
        return mDialog.mScreenOrientation;
    }

    /**
     * With isLayoutExactName true, layoutName is used unchanged; otherwise a suffix is chosen by
     * orientation, e.g. "pay" becomes "pay_portrait" in portrait and "pay_landscape" in any other
     * orientation.
     */
    public void setContentView(final String layoutName, final boolean isLayoutExactName) {
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        // The ratio fields are read here, so later setLayoutRatio calls do not reach a dialog that
        // already exists.
        mDialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio,
                mLandscapeWidthRatio, mLandscapeHeightRatio);
        mDialog.setContentView("ltsea_base_common_dialog", false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);

        // The hardware back key pops the stack through back() only when DialogStack reports this
        // dialog showing for the activity; otherwise it closes this dialog directly.
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            @Override
            public void pressBackKey() {
                if (DialogStack.getInstance().isShow(BaseCommonLongPanelDialog.this, mContext)) {
                    back();
                } else {
                    dismiss();
                }
            }
        });

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                //返回键
                iv_back = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_back"));
                //logo图片
                iv_logo = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_logo"));
                //关闭键
                iv_close = view.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));

                //初始化返回键、logo图片、关闭键
                iv_back.setVisibility(backVisible);
                iv_close.setVisibility(closeVisible);
                iv_logo.setVisibility(logoVisible);

                contentViewGroup = view.findViewById(ResUtil.getResId(mContext, "id", "lt_view_dialog_content"));
                // Without a logo, the content container gets its own rounded white background from
                // the named mipmap.
                if (logoVisible == View.GONE){
                    contentViewGroup.setBackgroundResource(ResUtil.getMipmapId(mContext,"ltsea_base_bg_white_four_corner"));
                }

                int contentLayout;
                if (isLayoutExactName) {
                    //根据名字索引layout
                    contentLayout = ResUtil.getResId(mContext, "layout", layoutName);
                } else {
                    // Any orientation other than portrait, including an undefined one, falls to
                    // the "_landscape" layout.
                    if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        contentLayout = ResUtil.getResId(mContext, "layout", layoutName + "_portrait");
                    } else {
                        contentLayout = ResUtil.getResId(mContext, "layout", layoutName + "_landscape");
                    }
                }
                // Inflated with no parent, so the match-parent, centered LinearLayout params are
                // set by hand before adding the view.
                View contentView = LayoutInflater.from(mContext).inflate(contentLayout, null);
                if (contentView != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(layoutParams);
                    contentViewGroup.addView(contentView);
                }

                // Runs after the content is attached, so the listener can look up children of the
                // inflated view; it gets the orientation passed to this callback.
                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(contentView, screenOrientation);
                }

                // Must follow the findViewById calls above, because initAction attaches listeners
                // to iv_back and iv_close.
                initAction();
            }
        });
    }

    /**
     * Only affects a dialog created by a later setContentView call, since the values are copied
     * there.
     */
    protected void setLayoutRatio(float p_portrait_width_ratio,
                                  float p_portrait_height_ratio,
                                  float p_landscape_width_ratio,
                                  float p_landscape_height_ratio) {
        isCustomize = true;
        this.mPorttaitWidthRatio = p_portrait_width_ratio;
        this.mPorttaitHeightRatio = p_portrait_height_ratio;
        this.mLandscapeWidthRatio = p_landscape_width_ratio;
        this.mLandscapeHeightRatio = p_landscape_height_ratio;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        mOnCreateSubViewListener = onCreateSubViewListener;
    }

    /**
     * Hook for the content view: called once per creation callback with the inflated layout and
     * the orientation.
     */
    public interface IOnCreateSubViewListener {
        public void setSubViewAction(View view, int screenOrientation);
    }

    /**
     * Takes a View visibility constant; icons that already exist keep their state until the
     * creation callback runs again.
     */
    public void setBackVisible(int Visible) {
        backVisible = Visible;
    }

    public void setCloseVisible(int Visible) {
        closeVisible = Visible;
    }

    public void setLogoVisible(int Visible) {
        logoVisible = Visible;
    }
    /********************************* listener ************************************/

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * onBack follows a stack pop from the back icon, back key or back(); onClose follows a stack
     * pop from the close icon.
     */
    public interface Listener {
        public void onBack();

        public void onClose();
    }

    /**
     * Does nothing until the creation callback has found the logo view; the same portrait or
     * landscape suffix rule as the content layout applies when isLogoExactName is false.
     */
    public void setLogo(final String logoResource, final boolean isLogoExactName) {
        if (iv_logo == null) {
            return;
        }
        String drawableName = null;
        if (isLogoExactName) {
            //直接根据名字去mipmap下index图片
            drawableName = logoResource;
        } else {
            if (mDialog.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                drawableName = logoResource + "_portrait";
            } else {
                drawableName = logoResource + "_landscape";
            }
        }
        iv_logo.setBackgroundResource(ResUtil.getMipmapId(mContext, drawableName));
    }

    public void setContentListener(Callable<Object> callable) {
        mContentCallable = callable;
    }

    /**
     * Each icon gets three handlers: long press and swipe only play a horizontal squeeze, while a
     * tap plays it and then closes.
     */
    private void initAction() {

        //返回键长按
        iv_back.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so releasing after a long
                // press still reaches the click handler below.
                ObjectAnimator.ofFloat(iv_back,
                        "scaleX", 1F, 0.6F, 1F).start();
                return false;
            }
        });

        //返回键点击
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop and onBack wait for the animation to finish, so the icon shrinks and
                // restores before the stack changes.
                ObjectAnimator closeAnim = ObjectAnimator.ofFloat(iv_back,
                        "scaleX", 1F, 0.6F, 1F);
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) mListener.onBack();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                closeAnim.start();
            }
        });

        // 返回键滑动
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: the down position is kept between events so the up event can
            // measure the swipe.
            private float startX, startY;// 手指按下的位置
            private float offsetX, offsetY;// X和Y坐标的偏移量

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();// 手指点下的X坐标
                            startY = event.getY();// 手指点下的Y坐标
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            // The larger axis decides direction, and a move of more than 5 px
                            // along it animates. E.g. down (10,10), up (2,12): offsets -8 and 2,
                            // horizontal wins, -8 < -5, so the squeeze plays; a 4 px move plays
                            // nothing.
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;

                            if (Math.abs(offsetX) > Math.abs(offsetY)) // 横向位移 :
                            // 左右移动
                            {
                                if (offsetX < -5) { // 向左边移动
                                    ObjectAnimator.ofFloat(iv_back,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                } else if (offsetX > 5) // 向右边移动
                                {
                                    ObjectAnimator.ofFloat(iv_back,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                }
                            } else {
                                if (offsetY < -5) { // 向上移动
                                    ObjectAnimator.ofFloat(iv_back,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                } else if (offsetY > 5) // 向下移动
                                {
                                    ObjectAnimator.ofFloat(iv_back,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                }
                            }

                            break;
                    }
                } catch (Exception e) {
                    // Any failure while measuring is printed and the touch still falls through to
                    // the return below.
                    e.printStackTrace();
                }

                // Never consumes the event, so the click and long-click handlers still fire for
                // the same gesture.
                return false;
            }
        });

        //关闭键长按
        iv_close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(iv_close,
                        "scaleX", 1F, 0.6F, 1F).start();
                return false;
            }
        });

        //关闭键点击
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same animation-then-pop sequence as the back icon, but the listener receives
                // onClose.
                ObjectAnimator closeAnim = ObjectAnimator.ofFloat(iv_close,
                        "scaleX", 1F, 0.6F, 1F);
                closeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Popping in onAnimationEnd means a tap counts only after the animation
                        // ends.
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) mListener.onClose();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                closeAnim.start();
            }
        });

        // 关闭键滑动
        iv_close.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;// 手指按下的位置
            private float offsetX, offsetY;// X和Y坐标的偏移量

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();// 手指点下的X坐标
                            startY = event.getY();// 手指点下的Y坐标
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;

                            if (Math.abs(offsetX) > Math.abs(offsetY)) // 横向位移 :
                            // 左右移动
                            {
                                if (offsetX < -5) { // 向左边移动
                                    ObjectAnimator.ofFloat(iv_close,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                } else if (offsetX > 5) // 向右边移动
                                {
                                    ObjectAnimator.ofFloat(iv_close,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                }
                            } else {
                                if (offsetY < -5) { // 向上移动
                                    ObjectAnimator.ofFloat(iv_close,
                                            "scaleX", 1F, 0.6F, 1F).start();
                                } else if (offsetY > 5) // 向下移动
                                {
                                    ObjectAnimator.ofFloat(iv_close,
                                            "scaleX", 1F, 0.6F, 1F).start();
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
    }

    /**
     * 返回键逻辑
     */
    public void back() {
        // Same stack pop and onBack as the back icon's click, without the animation; the hardware
        // back key uses this path.
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) {
            mListener.onBack();
        }
    }

    /**
     * Clears the entire DialogStack, not only this dialog.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    /*****************************继承dialog时需要的方法******************************/

    @Override
    public void show() {
        // Before setContentView this does nothing, because there is no wrapped dialog yet.
        if (mDialog != null) {
            mDialog.show(mContext);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The creation callback only ever adds content, so emptying the container here keeps the
        // next callback from placing new content beside the old.
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the wrapped dialog already reports itself hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            // Counterpart of hide; it shows the wrapped dialog again without rebuilding its views.
            mDialog.display();
        }
    }
}
