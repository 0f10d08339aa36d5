/*
 * A TextView that counts down once per second on a background Timer, posting each text change to
 * the UI thread, and on reaching zero stops the timer and, if a callback was given, turns gray,
 * shows a timeout string and invokes it.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownWidget extends TextView {
	private Timer mTimer;
	private long mCount;
	private String mText;
	/**
	 * Runs on the UI thread and shows the latest mText, so background ticks only store the text
	 * and post this runnable.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (mText != null) {
				setText(mText);
			}
		}
	};

	public CountdownWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setText(Activity activity, String text) {
		mText = text;
		activity.runOnUiThread(mRunnable);
	}

	public void startCountdown(final Activity activity, long count, final Callable callable) {
		mCount = count;

		setTextColor(Color.parseColor("#478ce0"));
		setText(activity, String.valueOf(mCount));

		mTimer = new Timer();
		// The first tick runs at once with no delay, so a count of 60 shows "60" and is
		// immediately replaced by "59"; a count of 1 or less ends on that first tick. With a null
		// callable, the timer stops but the timeout text is never shown.
		mTimer.schedule(new TimerTask() {
			public void run() {
				mCount--;

				if (mCount > 0) {
					setText(activity, String.valueOf(mCount));
				} else {
					mTimer.cancel();
					mTimer = null;

					if (callable != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setTextColor(Color.GRAY);
								setText(activity, ResUtil.getLocalString("lt_android_timeout_text"));
								callable.call(null);
							}
						});
					}
				}
			}
		}, 0, 1000);
	}

	public void onDetachedFromWindow() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDetachedFromWindow();
	}

	public void destroyTimer() {
		// Cancels and purges the timer and clears the field; calling it again, or calling it after
		// the countdown has finished, does nothing.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
}
