/*
 * Shows a short welcome strip at the top of the screen that slides down, slides back up and then
 * dismisses itself. The constructor reads the orientation property, moves the window below the
 * status bar on notched portrait screens and fixes the strip size from the display. show(userName)
 * builds the content with a masked name and shows the dialog. onStart then applies the size and
 * attaches the slide animation, whose end closes the dialog, so show(String) must run first
 * because onStart uses the view it inflates.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class WelcomeBar extends Dialog {
    private Activity mActivity;
    /**
     * Strip size, fixed in the constructor and applied to the window in onStart.
     */
    private int mHeight;
    private int mWidth;

    private View mWelcomeView;

    private TextView mTextView;
    private int mFontSize;

    private int mScreenOrientation;

    public WelcomeBar(Activity context, int theme) {
        super(context, theme);
        mActivity = context;

        setCanceledOnTouchOutside(false);
        // A default ColorDrawable has color 0, so the window background is transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Without focus, key input stays with the window behind the strip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setGravity(Gravity.TOP);

        // parseInt throws if the property is missing or not numeric. ORIENTATION_LANDSCAPE_PORTRAIT
        // is replaced by the activity's current orientation, so the value is then compared
        // against Configuration constants.
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        // That constant defers to the activity's current orientation, so the check below compares
        // against Configuration values.
        if (mScreenOrientation == BaseConstantUtil.ORIENTATION_LANDSCAPE_PORTRAIT) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }

        // Only notched portrait screens shift the strip down by the status bar height, so it
        // starts below the status bar.
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT && PhoneUtil.needFitNotchInScreen(mActivity)) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();

            //x,y表示相对于原始位置的偏移.
            int statusBarHeight = PhoneUtil.getStatusBarHeight(mActivity);

            wl.x = 0;
            wl.y = statusBarHeight;//状态栏高度
            getWindow().setAttributes(wl);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Landscape uses 11% of the height and portrait 6%, with the full display width either
        // way. Example: 1080 x 2340 gives 140 px, and 2340 x 1080 gives 118 px.
        if (metrics.widthPixels > metrics.heightPixels) {
            mHeight = (int) (metrics.heightPixels * 0.11);
            mWidth = metrics.widthPixels;
        } else {
            mHeight = (int) (metrics.heightPixels * 0.06);
            mWidth = metrics.widthPixels;
        }

        applyCompat();
    }

    public void show(String userName) {

        // Each call inflates a fresh view and replaces the content.
        int resourceId = ResUtil.getResId(mActivity, "layout", "welcomebar");
        mWelcomeView = View.inflate(mActivity, resourceId, null);

        resourceId = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = mWelcomeView.findViewById(resourceId);

        int length = userName.length();
        // Names over 20 characters keep their first and last 8 with **** between, so the 26-letter
        // alphabet becomes abcdefgh****stuvwxyz.
        if (length > 20) {
            userName = userName.replaceAll("(.{8}).*(.{8})", "$1****$2");
        }

        String welcomeTitle = ResUtil.getLocalString("lt_login_common_welcome_title");
        // Every %@ in the localized title is replaced with the name.
        welcomeTitle = welcomeTitle.replace("%@", userName);

        mTextView.setText(welcomeTitle);

        setContentView(mWelcomeView);

        // When already showing, onStart does not run again, so no new animation is attached to the
        // new view.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * On the first pre-draw, sets the font to 60% of the text view height, then shrinks it if the
     * panel would be wider than the strip. Example: a height of 50 gives 30 px. With strip 1000,
     * panel 1100, text view 600 and text 700, the needed 1200 exceeds 1000, so the font becomes 30
     * * (1000 + 600 - 1100) / 700, about 21 px.
     */
    private void adjustTextSize() {
        mTextView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removed first so the sizing runs only once.
                        mTextView.getViewTreeObserver().removeOnPreDrawListener(this);

                        int height = mTextView.getHeight();
                        float fontSize = (int) (0.60f * height);

                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                        int textViewWidth = mTextView.getWidth();
                        String string = mTextView.getText().toString();
                        float textWidth = mTextView.getPaint().measureText(string);

                        int panelId = ResUtil.getResId(mActivity, "id", "content_panel");
                        View panel = mWelcomeView.findViewById(panelId);
                        int panelWidth = panel.getWidth();

                        float width = panelWidth - textViewWidth + textWidth;
                        if (width > mWidth) {
                            fontSize = (int) (fontSize * (mWidth + textViewWidth - panelWidth) / textWidth);
                            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        }

                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The size is set here, once the window exists, so it is in place before getAnimation
        // reads the height.
        getWindow().setLayout(mWidth, mHeight);

        Animation anim = getAnimation();
        mWelcomeView.setAnimation(anim);
    }

    private Animation getAnimation() {
        // Slides from one window height above down into place over 2 s, then reverses once over
        // another 2 s, so the strip is gone about 4 s after it starts; the end calls close.
        int height = this.getWindow().getAttributes().height;

        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f);

        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(2000);

        anim.setInterpolator(new DecelerateInterpolator(3));
        anim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                close();
            }
        });
        return anim;
    }

    private void applyCompat() {

        // FLAG_FULLSCREEN is applied only from API 19 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
