/*
 * Shows the secondary panel used both to bind the current account to a third-party channel and to
 * switch to one, with the mode chosen by setShowBind. initViewAction sets the title and hint for
 * the mode, and initItem builds a row for each of Google, Facebook and Twitter that the channels
 * property lists; in bind mode, already-bound channels get a different icon. The press animations
 * of all rows share one LAnimatorListener, whose stored view tells clickLis which row was chosen.
 * clickLis then binds the channel, warns that it is already bound, or switches accounts.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来展示 切换账号 和 绑定账号 的二级 dialog，包含第三方渠道(googleplay,facebook,twitter)
 */
public class AccountConnectDialog extends CommonLongPanelDialog {

	private Activity mContext;

	private static final String facebookText = "Facebook";

	private static final String googleText = "Google";

	private static final String twitterText = "Twitter";

	/**
	 * Filled from the user's comma-separated bind string; the entries "1", "2" and "4" are
	 * compared against Google, Facebook and Twitter.
	 */
	private List<String> bindStatusList;

	/**
	 * Read when the content view is set up and again on every click, so a later setShowBind call
	 * changes what clickLis does but not the title, hint or icons already shown.
	 */
	private boolean isBind = false;

	public AccountConnectDialog(Activity activity) {
		super(activity);
		mContext = activity;
		bindStatusList = new ArrayList<>();
		setContentView("account_bind_switch", true);
		setBackVisible(View.VISIBLE);
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View view, int screenOrientation) {
				initViewAction(view, screenOrientation);
			}
		});
	}

	private void initViewAction(View view, int screenOrientation) {
		if (mContext == null) {
			return;
		}
		TextView title = view.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
		title.setText(replaceAllBlank(isBind ? ResUtil.getLocalString("lt_login_common_account_center_bind") : ResUtil.getLocalString("lt_login_common_change_account")));

		TextView infoText = view.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
		if (isBind) {
			infoText.setText(ResUtil.getLocalString("lt_login_common_bind_account_tips"));
		} else {
			infoText.setText(ResUtil.getLocalString("lt_android_switch_hint_text"));
		}
		initItem(mContext, view);
	}

	public static String replaceAllBlank(String str) {
		if (str != null) {
			// Only line feeds are replaced, and each becomes one space: "Bind\nAccount" becomes
			// "Bind Account", while a null input gives "".
			Pattern p = Pattern.compile("\n");
			Matcher m = p.matcher(str);
			return m.replaceAll(" ");
		}
		return "";
	}

	/**
	 * 下方的横向第三方帐号的展示
	 *
	 * @param myview 包含 item_panel 的内容 View
	 */
	private void initItem(final Activity myActivity, View myview) {
		UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
		if (user == null) {
			return;
		}
		String channels = PropertiesUtil.getPropertiesValue("channels");
		boolean isHasGooglePlay = false;
		// Each check is a plain substring test, so channels "googleplay,twitter" enables Google
		// and Twitter but not Facebook, and a null or empty value enables none.
		if (!TextUtils.isEmpty(channels) && channels.contains("googleplay")) {
			isHasGooglePlay = true;
		}
		boolean isHasFB = false;
		if (!TextUtils.isEmpty(channels) && channels.contains("facebook")) {
			isHasFB = true;
		}
		boolean isHasTwitter = false;
		if (!TextUtils.isEmpty(channels) && channels.contains("twitter")) {
			isHasTwitter = true;
		}
		bindStatusList.clear();
		if (!TextUtils.isEmpty(user.getBind())) {
			// Entries are not trimmed, so a bind string "1, 2" yields "1" and " 2", and only the
			// first of these matches a later contains check.
			String[] binds = user.getBind().split(",");
			if (binds != null) {
				for (String b : binds) {
					bindStatusList.add(b);
				}
			}
		}
		// 准备数据
		LinearLayout item_panel = myview.findViewById(ResUtil.getResId(myActivity, "id", "item_panel"));

		// 每个listItem的布局文件
		int itemlayoutID = ResUtil.getResId(myActivity, "layout", "adapt_image_text");

		// Row count equals the number of enabled channels, from 0 to 3; with no channels, the loop
		// below adds nothing.
		int length = 0;
		if (isHasGooglePlay) {
			length++;
		}
		if (isHasFB) {
			length++;
		}
		if (isHasTwitter) {
			length++;
		}
		String[] titles = new String[length];
		int[] drawables = new int[length];
		int tempPostion = 0;
		if (isHasGooglePlay) {
			titles[tempPostion] = googleText;
			// The bound icon is used only in bind mode and only when the bind list holds that
			// channel's type code; switch mode always uses the plain icon.
			drawables[tempPostion] = (isBind && bindStatusList.contains(String.valueOf(1))) ?
					ResUtil.getResId(myActivity, "drawable", "uesr_android_round_bind") : ResUtil.getResId(myActivity, "drawable", "uesr_android_round");
			tempPostion++;
		}
		if (isHasFB) {
			titles[tempPostion] = facebookText;
			drawables[tempPostion] = (isBind && bindStatusList.contains(String.valueOf(2))) ?
					ResUtil.getResId(myActivity, "drawable", "uesr_fb_round_bind") : ResUtil.getResId(myActivity, "drawable", "uesr_fb_round");
			tempPostion++;
		}
		if (isHasTwitter) {
			titles[tempPostion] = twitterText;
			drawables[tempPostion] = (isBind && bindStatusList.contains(String.valueOf(4))) ?
					ResUtil.getResId(myActivity, "drawable", "uesr_tw_round_bind") : ResUtil.getResId(myActivity, "drawable", "uesr_tw_round");
		}

		//////////　adapter ////////////
		SeaUserCenterPresentListAdapter adapter = new SeaUserCenterPresentListAdapter(myActivity, itemlayoutID, titles, drawables);
		adapter.setIconWidth(50);

		// 模拟点击效果
		final LAnimatorListener lAnimatorListener = new LAnimatorListener();

		// 逐个添加第三方账号 item
		for (int i = 0; i < length; i++) {
			View itemView = adapter.getView(i, null, item_panel);
			final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", 1, 0.6f, 1);
			// Every animator gets the same listener instance, so each start is preceded by
			// setView, and clickLis receives whichever view was stored last.
			objectAnimator.addListener(lAnimatorListener);
			itemView.setOnTouchListener(new View.OnTouchListener() {

				private float startX;
				private float startY;
				private float offsetX;
				private float offsetY;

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
								// Because the shared listener calls clickLis at the end of every
								// animation, a drag over 5 pixels or a long press selects the row
								// just as a tap does.
								if (Math.abs(offsetX) > Math.abs(offsetY)) {
									if (offsetX < -5) {
										lAnimatorListener.setView(v);
										objectAnimator.start();

									} else if (offsetX > 5) {
										lAnimatorListener.setView(v);
										objectAnimator.start();
									}
								} else {
									if (offsetY < -5) {
										lAnimatorListener.setView(v);
										objectAnimator.start();
									} else if (offsetY > 5) {
										lAnimatorListener.setView(v);
										objectAnimator.start();
									}
								}
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					lAnimatorListener.setView(v);
					objectAnimator.start();
					return false;
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lAnimatorListener.setView(v);
					objectAnimator.start();
				}
			});
			item_panel.addView(itemView);
		}
	}

	private void clickLis(View view) {
		if (view == null) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "====== [clickLis] view not found!! =======");
			return;
		}
		String tag = ((SeaUserCenterPresentListAdapter.ViewHolder) view.getTag()).textView.getText().toString();
		// This default is replaced in each matched branch; a label that matches none of the three
		// names returns before it is used.
		String channel = ChannelUtil.getChannelName(2);
		boolean isUnbind = true;

		if (tag.equals(googleText)) {
			channel = ChannelUtil.getChannelName(1);
			// isUnbind is true when the channel's type code is absent from the bind list, meaning
			// it is not yet bound.
			isUnbind = !bindStatusList.contains(String.valueOf(1));
		} else if (tag.equals(facebookText)) {
			channel = ChannelUtil.getChannelName(2);
			isUnbind = !bindStatusList.contains(String.valueOf(2));
		} else if (tag.equals(twitterText)) {
			channel = ChannelUtil.getChannelName(4);
			isUnbind = !bindStatusList.contains(String.valueOf(4));
		} else {
			return;
		}
		// In bind mode, an unbound channel starts binding through that channel's SDK instance and
		// closes the panels; an already-bound channel only shows a centered toast with "XXX"
		// replaced by the channel name.
		if (isBind) {
			if (isUnbind) {
				PritatixSDK.getInstance(channel).bindAccount(null);
				closeAll();
			} else {
				String tips = ResUtil.getLocalString("lt_android_bound_third_msg");
				Toast toast = Toast.makeText(mContext, tips.replace("XXX", channel), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else {
			//切换账号
			final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
			if (user == null) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "====== [clickLis] UserBean not found!! =======");
				return;
			}
			final String switchChannelName = channel;
			// A guest with no bound channels must first confirm in a tip dialog before switching,
			// and on that path closeAll is not called; other users switch at once and the panels
			// close.
			if (bindStatusList.size() <= 0 && "1".equals(user.getIsFast())) {
				OverseaShowTipDialogManager.getInstanse().showNoBindAccount(mContext,
						new OverseaShowTipDialogManager.DClickListener() {
							@Override
							public boolean left() {
								PritatixSDK.getInstance(switchChannelName).switchAccount(null);
								return false;
							}

							@Override
							public boolean right() {
								return false;
							}
						});
			} else {
				PritatixSDK.getInstance(channel).switchAccount(null);
				closeAll();
			}
		}
	}

	public void setShowBind() {
		isBind = true;
	}

	private void closeAll() {
		cleanAll();
	}

	private class LAnimatorListener implements Animator.AnimatorListener {

		private View view;

		public void setView(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The view comes from the most recent setView; if none was set, clickLis logs an error
			// and returns.
			clickLis(view);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}
}
