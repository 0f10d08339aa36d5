/*
 * Lets the user choose a birth year and hands it to a confirm callback. The text view starts with
 * the current year. The first tap on it builds a popup DatePicker with its month and day spinners
 * hidden, and later taps show or hide that same popup. Date changes update mYear and the text,
 * closing the popup rewrites the text from mYear, and OK passes mYear to the callback. The layout
 * is chosen from the screenOrientation property.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Calendar;

public class UserBirthYearChooseDialog extends CommonLongPanelDialog implements DatePicker.OnDateChangedListener {
    private final Activity mActivity;
    /**
     * Stays null when the constructor gets a null activity.
     */
    private Callable<Object> mConfirmListener;
    /**
     * Holds the current year after initView, then the picker's year; this is the value OK sends.
     */
    private int mYear = 0;
    private PopupWindow.OnDismissListener mPopDismissListener;
    /**
     * Built lazily on the first tap and reused after that.
     */
    private PopupWindow mPopupWindow;
    private TextView mTvBirthYear;

    public UserBirthYearChooseDialog(Activity context, Callable<Object> confirmListener) {
        super(context);

        mActivity = context;

        // With a null activity no layout is set and the confirm listener is never stored.
        if (mActivity == null) {
            return;
        }

        if (isPortrait()) {
            setContentView("ltsea_user_birth_year_choose_dialog", true);
        } else {
            setContentView("ltsea_user_birth_year_choose_dialog_landscape", true);
        }
        setCloseVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initView(view, screenOrientation);
            }
        });

        mConfirmListener = confirmListener;
    }

    private void initView(View view, int screenOrientation) {
        try {
            // Keeps the shown year in step with mYear whenever the popup closes.
            mPopDismissListener = new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    notifyTextChange();
                }
            };

            TextView titleText = view.findViewById(ResUtil.getResId(mActivity, "id", "title_text"));
            titleText.setText(ResUtil.getLocalString("lt_login_common_select_birth_year"));

            Calendar calendar = Calendar.getInstance();
            // Pressing OK without opening the picker confirms the current year.
            mYear = calendar.get(Calendar.YEAR);
            mTvBirthYear = view.findViewById(ResUtil.getResId(mActivity, "id", "tv_birth_year"));
            mTvBirthYear.setText(mYear + "");

            Button btnOK = view.findViewById(ResUtil.getResId(mActivity, "id", "btn_confirm"));
            btnOK.setText(ResUtil.getLocalString("lt_other_common_ok"));

            mTvBirthYear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.setFocusable(false);
                            mPopupWindow.dismiss();
                        } else {
                            mPopupWindow.showAsDropDown(v);
                        }
                    } else {
                        // The first tap builds and shows the popup in one step.
                        initPopWindow(v);
                    }
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UserBirthYearChooseDialog.this.mConfirmListener != null) {
                        // mYear is boxed to an Integer for the Object callback.
                        UserBirthYearChooseDialog.this.mConfirmListener.call(mYear);
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sizes the popup from the display: portrait takes 80% of the width and 30% of the height,
     * landscape 0.8 * 0.63 of the width and 0.7 * 0.49 of the height. Example: 1080 x 2340
     * portrait gives 864 x 702, and 2340 x 1080 landscape gives 1179 x 370.
     */
    private void initPopWindow(View view) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // 得到popwindow的view
            View contentView = LayoutInflater.from(mActivity).inflate(ResUtil.getResId(mActivity, "layout", "ltsea_choose_birth_year_popwindow"), null);
            int pWidth = (int) (width * 0.8F);
            int pHeight = (int) (height * 0.3F);
            if (!isPortrait()) {
                pWidth = (int) (width * 0.8F * 0.63F);
                pHeight = (int) (height * 0.7F * 0.49F);
            }

            DatePicker datePicker = contentView.findViewById(ResUtil.getResId(mActivity, "id", "dp_year_choose_date_picker"));
            // The month and day spinners are found by the platform's internal ids. They are hidden
            // only when both are found; otherwise the full date shows.
            Resources systemResources = Resources.getSystem();
            if (systemResources != null) {
                NumberPicker monthPicker = datePicker.findViewById(systemResources.getIdentifier("month", "id", "android"));
                NumberPicker dayPicker = datePicker.findViewById(systemResources.getIdentifier("day", "id", "android"));

                if (monthPicker != null && dayPicker != null) {
                    monthPicker.setVisibility(View.GONE);
                    dayPicker.setVisibility(View.GONE);
                }
            }

            Calendar calendar = Calendar.getInstance();
            // Starts at today and registers this dialog as the listener, so each change reaches
            // onDateChanged.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), this);
            // Capping at now keeps future years out of the picker.
            datePicker.setMaxDate(System.currentTimeMillis());

            mPopupWindow = new PopupWindow(contentView, pWidth, pHeight);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAsDropDown(view);
            // Set after showing, it still fires on this popup's later dismissals.
            mPopupWindow.setOnDismissListener(mPopDismissListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateChanged(DatePicker picker, int year, int monthOfYear,
                              int dayOfMonth) {

        // Only the year is kept; month and day are ignored.
        mYear = year;
        // runOnUiThread runs the update at once when already on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mTvBirthYear.setText(mYear + "");
            }
        });
    }

    private void notifyTextChange() {
        mTvBirthYear.setText(mYear + "");
    }

    private boolean isPortrait() {
        // Any value other than "0", including null, counts as portrait.
        return !"0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"));
    }
}
