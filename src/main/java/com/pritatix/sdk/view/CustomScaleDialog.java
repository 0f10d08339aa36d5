/*
 * Configured in two steps: the setters only store layout name, ratios, outside-touch flag and
 * listeners, and the fragment lifecycle applies them later, so they must be called before show.
 * onAttach fills in a missing orientation, onCreate sets a title-less style, onCreateView inflates
 * the layout and passes it to IOnCreateViewListener, and onStart sizes the window and wires the
 * back key. show, hide, display and dismiss all go through the FragmentManager with commits that
 * tolerate state loss. A null getFragmentManager() is how the class tells it is not added.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatix.sdk.util.ResUtil;

/**
 * A DialogFragment that shows a layout looked up by name. With exact=false the name gets the
 * suffix of the screen orientation ("_portrait" or "_landscape"). The window takes the given
 * share of the screen in each orientation.
 */
public class CustomScaleDialog extends DialogFragment {

    /**
     * Configuration.ORIENTATION_* of the activity when the dialog was built (1 = portrait).
     */
    public int mScreenOrientation;

    /**
     * With mExactName false, the layout variant matching the current orientation must exist under
     * the suffixed name.
     */
    private String mLayoutName;
    private boolean mExactName;
    /**
     * Fractions of the screen, e.g. 0.8f; if either value of the active pair is zero or less, the
     * window keeps its default size.
     */
    private float mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio;
    private boolean mCanceledOnTouchOutside;
    private KeyListener mKeyListener;
    private IOnCreateViewListener mOnCreateViewListener;

    public CustomScaleDialog() {
    }

    public static CustomScaleDialog newInstance(Activity activity, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.mScreenOrientation = activity.getResources().getConfiguration().orientation;
        return dialog;
    }

    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio,
                               float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setContentView(String layoutName, boolean exact) {
        mLayoutName = layoutName;
        mExactName = exact;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    public void setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
        mOnCreateViewListener = onCreateViewListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Dialogs made with the plain constructor learn the orientation here.
        if (mScreenOrientation == 0) {
            mScreenOrientation = activity.getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs here
        // rather than in onStart.
        int theme = ResUtil.getResId(getActivity(), "style", "PritatixCustomDialog");
        setStyle(STYLE_NO_TITLE, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String name = mLayoutName;
        if (!mExactName) {
            // Any orientation other than 1 counts as landscape; e.g. name "pay" with orientation 1
            // inflates "pay_portrait", and anything else inflates "pay_landscape".
            name = mLayoutName + (mScreenOrientation == 1 ? "_portrait" : "_landscape");
        }
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), name), container, false);
        if (mOnCreateViewListener != null) {
            // The listener gets the same orientation that chose the layout, so it can look up ids
            // that exist in that variant.
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // A dialog made not cancelable stays so: touching outside may only close a cancelable one.
        if (isCancelable()) {
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Other keys, or back with no listener set, return false so the dialog's own
                // handling runs and back cancels it if it is cancelable.
                if (keyCode != KeyEvent.KEYCODE_BACK || mKeyListener == null) {
                    return false;
                }
                // Back is consumed on both down and up, but the listener fires only on up, so one
                // press calls pressBackKey once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mKeyListener.pressBackKey();
                }
                return true;
            }
        });
        // e.g. portrait ratios 0.9 and 0.5 on a 1080 x 1920 screen give a 972 x 960 window; the
        // int cast truncates any fraction.
        boolean portrait = mScreenOrientation == 1;
        float widthRatio = portrait ? mPortraitWidthRatio : mLandscapeWidthRatio;
        float heightRatio = portrait ? mPortraitHeightRatio : mLandscapeHeightRatio;
        Window window = dialog.getWindow();
        if (window != null && widthRatio > 0 && heightRatio > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
        }
    }

    public void show(Activity activity) {
        // An instance that is already added is only un-hidden through display(), so the fragment
        // is never added twice.
        if (getFragmentManager() != null) {
            display();
            return;
        }
        // The instance hash serves as a per-instance tag; commitAllowingStateLoss lets this run
        // after the activity has saved its state without throwing.
        activity.getFragmentManager().beginTransaction().add(this, String.valueOf(hashCode())).commitAllowingStateLoss();
    }

    /**
     * May be called from a worker thread; the fragment work runs on the UI thread.
     */
    @Override
    public void dismissAllowingStateLoss() {
        // Always posted, even from the main thread, so the dismiss happens on a later pass of the
        // main loop, not before this call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Also works right after show(Activity), before its transaction has run: the removal is queued
     * behind the add. A dialog that is not (or no longer) added is left alone.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            // Calls the super version, not the override above, which would post dismiss() again
            // without end.
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Covers the dialog while another one is on top; isHidden() then answers true.
     */
    public void hide() {
        if (getFragmentManager() == null) {
            return;
        }
        // executePendingTransactions applies the hide at once so isHidden() is true on return; the
        // Dialog window is then hidden separately, because the transaction acts on the fragment.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    public void display() {
        if (getFragmentManager() == null) {
            return;
        }
        // Mirror of hide: isHidden() becomes false and the same Dialog window, with its views and
        // state, is shown again.
        getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    /**
     * Called once per back-key release while set; this path consumes the key, so the dialog is not
     * closed by it.
     */
    public interface KeyListener {
        void pressBackKey();
    }

    public interface IOnCreateViewListener {
        void setViewAction(View view, int screenOrientation);
    }
}
