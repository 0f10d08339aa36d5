/*
 * Builds the account center panel for the logged-in user: the constructor picks a portrait or
 * landscape layout and registers a callback that runs initView on the created content view.
 * initView fills the header with a channel icon, a display name, the user ID and the SDK version,
 * then initItem adds one row per action to item_panel. Each row plays a horizontal squeeze
 * animation before its action runs. The isLock field is shared by all rows and stops a second tap
 * from starting another action until the first animation ends. Actions open secondary dialogs
 * through DialogStack, call the SDK helper, or show tip dialogs.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class AccountCenterDialog extends CommonLongPanelDialog {

	/**
	 * Shared by every row: it is set when a tap starts the press animation and cleared only after
	 * that animation's end listener has dispatched the action, so taps on any row in between are
	 * ignored.
	 */
	private boolean isLock = false;

	/**
	 * Sid of the login user, stored each time initView fills the header.
	 */
	private String mUserId;

	private Activity mContext;

	public AccountCenterDialog(Activity activity) {
		super(activity);
		mContext = activity;
		if (isPortrait()) {
			setContentView("ltsea_user_center_portrait", true);
		} else {
			setContentView("ltsea_user_center_landscape", true);
		}

		setLogoVisible(View.GONE);
		// All child-view lookups wait for this callback, which receives the inflated content view.
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View view, int screenOrientation) {
				initView(view);
			}
		});
	}

	private void initView(View view) {
		// Any exception, such as a null view from a missing id, is caught and printed, which
		// leaves the header only partly filled and skips the action rows.
		try {
			UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
			// Without a logged-in user nothing is filled in, and the layout stays as inflated.
			if (mContext == null || loginUser == null) {
				return;
			}
			int channelType = loginUser.getChannelType();
			// 标题栏
			TextView title_text = view.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
			title_text.setText(ResUtil.getLocalString("lt_login_common_account_center_title"));
			ImageView cancelImage = view.findViewById(ResUtil.getResId(mContext, "id", "iv_ltsea_user_center_cancel"));
			cancelImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
			boolean isGuest = false;
			//匹配图标
			ImageView channelIcon = view.findViewById(ResUtil.getResId(mContext, "id", "channel_icon"));
			// Channel types 1, 2 and 4 are checked before isFast, so a user of those types never
			// counts as a guest; for example, type 2 with isFast "1" gets the Facebook icon and a
			// normal name.
			if (channelType == 1) {
				channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "user_android_square"));
			} else if (channelType == 2) {
				channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "facebook_icon"));
			} else if (channelType == 4) {
				channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "twitter_icon_square"));
			}  else if ("1".equals(loginUser.getIsFast())) {
				channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "guest"));
				isGuest = true;
			} else {
				// Any other non-guest user has its nickname overwritten with the username, so the
				// label and the blank check below use the username.
				loginUser.setNickName(loginUser.getUsername());
			}
			
			//username
			TextView username_text = view.findViewById(ResUtil.getResId(mContext, "id", "username_text"));
			View v_account_gray_line = view
					.findViewById(ResUtil.getResId(mContext, "id", "v_account_gray_line"));
			// Guests get a fixed localized label, and other users see their nickname; a blank
			// nickname hides both the name and its gray divider line.
			if (isGuest) {
				username_text.setText(ResUtil.getLocalString("lt_login_common_account_center_guest"));
			} else if(PreCheck.isAnyBlankOrNull(loginUser.getNickName())){
				username_text.setVisibility(View.GONE);
				v_account_gray_line.setVisibility(View.GONE);
			} else {
				username_text.setText(loginUser.getNickName());
			}
			TextView userid_text = view.findViewById(ResUtil.getResId(mContext, "id", "userid_text"));
			mUserId = loginUser.getSid();
			// The ID line is always shown, and a null sid prints as "ID: null" through string
			// concatenation.
			userid_text.setText("ID: " + mUserId);
			TextView tv_version = view.findViewById(ResUtil.getResId(mContext, "id", "tv_version"));
			tv_version.setText(PropertiesUtil.getPropertiesValue("sdkVersionName"));
			//item
			initItem(mContext, view, isGuest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the action rows in a fixed order: bind, switch, customer help, privacy, unbind,
	 * delete account, then create account for a guest. Customer help appears only when the plugs
	 * property contains "Aihelp".
	 */
	private void initItem(final Activity activity, View view, final boolean isGuest) {
		String plugs = PropertiesUtil.getPropertiesValue("plugs");
		// This is a case-sensitive substring match, so "Aihelp" anywhere in the value counts, and
		// a null or empty value means there is no help row.
		final boolean isHasAiHelp = !TextUtils.isEmpty(plugs) && plugs.contains("Aihelp");

		LinearLayout item_panel = view.findViewById(ResUtil.getResId(activity, "id", "item_panel"));

		// 每个listItem的布局文件
		int itemlayoutID = ResUtil.getResId(activity, "layout", "ltsea_user_center_adapt_image_text");

		// One slot per action: 6 with help, otherwise 5, and one more for a guest.
		int num = (isHasAiHelp ? 6 : 5) + (isGuest ? 1 : 0);
		String[] titles = new String[num];
		int[] drawableIDs = new int[num];

		final String createAccountText = ResUtil.getLocalString("lt_android_create_account_text");
		// Newlines are replaced here because the click handler matches the row's displayed text
		// against these same strings, so the stored title and the comparison string must be
		// identical.
		final String bindAccountText = ResUtil.getLocalString("lt_login_common_account_center_bind")
				.replace("\n", " ");
		titles[0] = bindAccountText;
		drawableIDs[0] = ResUtil.getResId(activity, "drawable", "ic_sea_binding_round");

		final String switchAccountText = ResUtil.getLocalString("lt_login_common_change_account").replace("\n", " ");
		titles[1] = switchAccountText;
		drawableIDs[1] = ResUtil.getResId(activity, "drawable", "ic_sea_switch_account_round");

		final String helperText = ResUtil.getLocalString("lt_customer_common_contact").replace("\n", " ");
		// currentIndex is the last filled slot, and later items go after it. With help, help takes
		// 2 and the rest take 3..5 (3..6 for a guest). Without it, the rest take 2..4 (2..5).
		int currentIndex = 1;
		if (isHasAiHelp) {
			titles[currentIndex+1] = helperText;
			drawableIDs[currentIndex+1] = ResUtil.getResId(activity, "drawable", "ic_sea_helper_round");
			currentIndex += 1;
		}

		final String protocolText = ResUtil.getLocalString("lt_login_common_account_center_privacy")
				.replace("\n", " ");
		titles[currentIndex + 1] = protocolText;
		drawableIDs[currentIndex + 1] = ResUtil.getResId(activity, "drawable", "ic_sea_protocol_round");

		final String removeBindText = ResUtil.getLocalString("lt_login_common_unbind");
		titles[currentIndex + 2] = removeBindText;
		drawableIDs[currentIndex + 2] = ResUtil.getResId(activity, "drawable", "ic_sea_remove_bind_round");

		final String accountCancellationText = ResUtil.getLocalString("lt_login_common_delete_account");
		titles[currentIndex + 3] = accountCancellationText;
		drawableIDs[currentIndex + 3] = ResUtil.getResId(activity, "drawable", "ic_sea_account_cancel_round");

		if (isGuest) {
			titles[currentIndex + 4] = createAccountText;
			drawableIDs[currentIndex + 4] = ResUtil.getResId(activity, "drawable", "guest");
		}

		////////// adapter /////////////
		final SeaUserCenterPresentListAdapter adapter = new SeaUserCenterPresentListAdapter(activity, itemlayoutID,
				titles, drawableIDs);

		// 各项点击后的处理，按显示的文字区分
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action is chosen by comparing the tapped row's label with the titles above,
				// so if two localized titles were equal, both rows would resolve to the earlier
				// branch.
				String tag = ((SeaUserCenterPresentListAdapter.ViewHolder) view.getTag()).textView.getText().toString();
				CommonLongPanelDialog dialog = null;
				if (tag.equals(bindAccountText)) {
					dialog = OverseaAccountDialogManager.getInstanse().getAccountConnectDialogForBind(mContext);
				} else if (tag.equals(switchAccountText)) {
					dialog = OverseaAccountDialogManager.getInstanse().getAccountConnectDialogForChange(mContext);
				} else if (tag.equals(helperText)) {
					PritatixSDK.getInstance().helper("1","","",null);
				} else if (tag.equals(protocolText)) {
					dialog = OverseaAccountDialogManager.getInstanse().getPrivacyProtocolDialog(mContext);
				} else if (tag.equals(removeBindText)) {
					// Unbind and delete account both open the SDK helper when help is configured;
					// otherwise they show the dialog that offers to copy the support email.
					if (isHasAiHelp) {
						PritatixSDK.getInstance().helper("1","","",null);
					} else {
						showEmailTipsDialog();
					}
				} else if (tag.equals(accountCancellationText)) {
					if (isHasAiHelp) {
						PritatixSDK.getInstance().helper("1","","",null);
					} else {
						showEmailTipsDialog();
					}
				} else if (tag.equals(createAccountText)) {
					// 游客创建账号，确认后删除游客账号并重新注册
					OverseaShowTipDialogManager.getInstanse().showGuestCreate(activity,
							new OverseaShowTipDialogManager.DClickListener() {
								@Override
								public boolean left() {
									// Confirming first deletes the local guest user and then
									// starts a new fast registration.
									PritatixUserManagerLite.getInstance().deleteGuestUser();
									PritatixSDK.getInstance().fastRegister(null);
									return false;
								}

								@Override
								public boolean right() {
									return false;
								}
							});
				}
				// Only bind, switch and privacy produce a dialog to push; the other actions finish
				// their work inside their own branches.
				if (dialog != null) {
					// 跳转到二级页面
					DialogStack.getInstance().push(dialog, activity);
				}
			}
		};

		// 竖向显示各个item
		for (int i = 0; i < num; i++) {
			// Each row is built by the adapter with no recycled view, and each gets its own
			// animator that squeezes scaleX from 1 to 0.6 and back to 1.
			View itemView = adapter.getView(i, null, item_panel);
			// 模拟点击效果的缩放动画
			final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", 1, 0.6f, 1);
			itemView.setOnTouchListener(new View.OnTouchListener() {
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
						case MotionEvent.ACTION_UP:
							offsetX = event.getX() - startX;
							offsetY = event.getY() - startY;
							// A drag longer than 5 pixels along its dominant axis replays the
							// animation as feedback; for example, a move of (-8, 3) has |x| > |y|
							// and x < -5. Returning false lets the click and long-click listeners
							// still receive the event.
							if (Math.abs(offsetX) > Math.abs(offsetY)) {
								if (offsetX < -5) {
									objectAnimator.start();
								} else if (offsetX > 5) {

									objectAnimator.start();
								}
							} else {
								if (offsetY < -5) {
									objectAnimator.start();
								} else if (offsetY > 5) {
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
					objectAnimator.start();
					return false;
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (isLock) {
						return;
					}
					isLock = true;
					// The end listener is attached for each accepted tap and removed once it has
					// run, so a swipe or long press replays the same animator without triggering
					// an action.
					objectAnimator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The action runs before the listener is removed and the lock is
							// released, so a new tap is accepted only after this one has been
							// dispatched.
							onClickListener.onClick(v);
							objectAnimator.removeAllListeners();
							isLock = false;
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					objectAnimator.start();
				}
			});

			item_panel.addView(itemView);
		}
	}

	private boolean isPortrait() {
		// Any value other than "0" selects portrait, including a missing property, because
		// "0".equals(null) is false.
		return !"0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"));
	}

	private void showEmailTipsDialog() {
		// The clipboard service is fetched up front, and if it is null, the copy and the success
		// toast are both skipped.
		final ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		OverseaShowTipDialogManager.getInstanse().showPleaseUserEmailTipDialog(mContext,
				new OverseaShowTipDialogManager.DAddTextClickListener() {
					@Override
					public boolean onClickContent() {
						return false;
					}

					@Override
					public boolean left() {
						try {
							// Copies the support email from SdkConfigManager as plain text; any
							// exception shows a generic "error" toast instead, and left returns
							// true on every path.
							ClipData mClipData = ClipData.newPlainText("simple text", SdkConfigManager.getInstanse().getHelperEmail());
							if (mClipboardManager != null) {
								mClipboardManager.setPrimaryClip(mClipData);
								String tips = ResUtil.getLocalString("lt_login_common_copy_email_success");
								Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						return true;
					}

					@Override
					public boolean right() {
						return false;
					}
				});
	}
}
