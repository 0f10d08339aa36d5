/*
 * Builds a title, message and one-or-two-button dialog on top of CommonLongPanelDialog. Each
 * constructor picks a content layout and registers a sub-view listener. When the panel inflates
 * that layout, the listener calls initView, which fills in the title, message and button texts and
 * attaches press animations and click callbacks. The setters only store values in fields that
 * initView reads at that moment, so they must run before the panel creates its views. When colour
 * change is requested with a non-blank clickContent, the message gets a coloured, clickable span
 * over that phrase, which forwards to the listener given to the two-argument setMessage.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverseaCommonDialog extends CommonLongPanelDialog {

    /**
     * Kept here because the parent's activity field is private; initView and setClickMsg need it
     * for resources.
     */
    private Activity mContext;
    private String leftButton;
    private String rightButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String msg;
    private String title;
    private View.OnClickListener msgListener;
    /**
     * Set from changeColor; together with a non-blank mClickContent it chooses the
     * clickable-message path in initView.
     */
    private boolean needClickContent = false;
    private String mClickContent;

    /**
     * noRightbtn takes precedence over changeColor when choosing the layout. All three layouts are
     * inflated with automatic adaptation, so no orientation suffix is added.
     */
    public OverseaCommonDialog(Activity context, boolean noRightbtn, boolean changeColor, String clickContent) {
        super(context);
        mContext = context;
        needClickContent = changeColor;
        mClickContent = clickContent;
        if (noRightbtn) {
            setContentView("oversea_common_noright_dialog", true);
        } else if (changeColor) {
            setContentView("oversea_common_long_content_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View view, int orientaion) {
                initView(view);
            }
        });
    }

    /**
     * needClickContent stays false with this constructor, so the message is always shown as plain
     * text.
     */
    public OverseaCommonDialog(Activity context, boolean noRightbtn) {
        super(context);
        mContext = context;
        if (noRightbtn) {
            setContentView("oversea_common_noright_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View view, int orientaion) {
                initView(view);
            }
        });
    }

    /**
     * Replaces only line-feed characters with spaces, e.g. "Hello\nWorld" becomes "Hello World";
     * null gives an empty string.
     */
    public static String replaceAllBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    /**
     * All four view IDs are dereferenced without null checks, and the button texts are set whether
     * or not a listener was given.
     */
    private void initView(View view) {
        if (mContext == null) {
            return;
        }

        TextView titleTv = view.findViewById(ResUtil.getResId(mContext,
                "id", "title_text"));
        TextView contentTv = view.findViewById(ResUtil.getResId(mContext,
                "id", "info_text"));
        Button leftBtn = view.findViewById(ResUtil.getResId(mContext,
                "id", "btn_left"));
        Button rightBtn = view.findViewById(ResUtil.getResId(mContext,
                "id", "btn_right"));
        titleTv.setText(title);
        leftBtn.setText(leftButton);
        rightBtn.setText(rightButton);
        // The clickable path needs both the flag and a non-blank phrase; otherwise msg is set as
        // plain text.
        if (needClickContent&&!PreCheck.isAnyBlank(mClickContent)) {
            setClickMsg(contentTv);
        } else {
            contentTv.setText(msg);
        }
        // Same 5 px swipe-pulse rule as the panel icons; returning false lets clicks through.
        leftBtn.setOnTouchListener(new View.OnTouchListener() {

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
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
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
        leftBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });
        // The left listener runs only after the pulse ends and is called without a null check, so
        // setLeftButton must supply a listener before the button can be clicked.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ObjectAnimator clickAnim = ObjectAnimator.ofFloat(leftBtn, "scaleX", 1f, 0.6f, 1f);
                clickAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        leftListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                clickAnim.start();
            }

        });
        rightBtn.setOnTouchListener(new View.OnTouchListener() {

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
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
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
        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f).start();
                return false;
            }
        });
        // Mirrors the left button. rightListener is also called without a null check once the
        // pulse ends.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ObjectAnimator clickAnim = ObjectAnimator.ofFloat(rightBtn, "scaleX", 1f, 0.6f, 1f);
                clickAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rightListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                clickAnim.start();
            }

        });
    }

    public OverseaCommonDialog setTitle(String title) {
        // The title has line feeds flattened to spaces; the message keeps them.
        this.title = replaceAllBlank(title);
        return this;
    }

    public OverseaCommonDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }
    /**
     * Returns void, unlike the other setters, so it cannot be chained. The listener is used only
     * by the clickable span in setClickMsg.
     */
    public void setMessage(String msg,View.OnClickListener listener) {
        this.msg = msg;
        msgListener=listener;
    }

    public OverseaCommonDialog setLeftButton(String leftButton,
                                             View.OnClickListener listener) {
        this.leftButton = leftButton;
        this.leftListener = listener;
        return this;
    }

    public OverseaCommonDialog setRightButton(String rightButton,
                                              View.OnClickListener listener) {
        this.rightButton = rightButton;
        this.rightListener = listener;
        return this;
    }

    /**
     * Styles the span from start to start+len. len is the phrase length and start is its first
     * index in msg, or 0 if the phrase is absent. For example, "Visit Help now" with phrase "Help"
     * gives 6 to 10. With phrase "xyz" in "Hello world", "Hel" is styled instead. If msg is no
     * longer than len, the whole message is styled.
     */
    private void setClickMsg(TextView textView) {

        try {
            // Any exception before setText is caught by the outer handler and leaves the
            // TextView's text unchanged.
            SpannableString spannableMsg = new SpannableString(msg);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (msgListener != null) {
                        msgListener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default link underline; the colour comes from the separate
                    // ForegroundColorSpan.
                    ds.setUnderlineText(false);

                }
            };

            int len = 4;
            int start = 0;
            if (!PreCheck.isAnyBlank(mClickContent)) {
                len = mClickContent.length();
                start = msg.indexOf(mClickContent);
            }
            start = (start < 0) ? 0 : start;
            // The colour is looked up by resource name at each call.
            ForegroundColorSpan fcg = new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext,
                    "color", "lt_ovsea_text_help_color")));
            try {
                // For example, msg "Help" with len 4 styles all of it. This also keeps start+len
                // within the text when the phrase covers the whole message.
                if (msg.length() <= len) {
                    spannableMsg.setSpan(fcg, 0, msg.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableMsg.setSpan(clickableSpan, 0, msg.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableMsg.setSpan(fcg, start, start + len,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableMsg.setSpan(clickableSpan, start, start + len,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // LinkMovementMethod is what sends taps on the text to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
