/*
 * Builds each SDK screen in a resumed Robolectric activity and drives it the way a player would.
 * It covers the login home leading to the account login page, the stacked tip dialogs, the account
 * bind and centre panels, the permission tip, the register flow in its fragment activity, and the
 * web page with its script object. Views are found by resource name through ResUtil. Main-looper
 * work is run by idle before anything is checked, because dialogs and fragments appear only after
 * posted work runs. DialogStack is a singleton, so tearDown empties it to keep one test's dialogs
 * out of the next.
 */
package com.pritatix.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.channel.pritatix.view.SeaUserCenterPresentListAdapter;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.OverseaCommonDialog;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Each screen opened by the code a job runs, checked for the views and clicks that job needs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup takes the activity to the resumed state, which fragments and dialogs need in order
        // to attach and show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogStack.getInstance().clear();
    }

    private void idle() {
        // Runs all work posted to the main looper, such as pending fragment transactions and
        // dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(View root, String id) {
        // Ids are looked up by name at run time through ResUtil, not through generated constants.
        return root.findViewById(ResUtil.getId(activity, id));
    }

    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment under that tag is gone, which is how dismissal is
        // checked.
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void loginDialogHomeLeadsToAccountLoginPage() {
        PritatixServiceLite lite = new PritatixServiceLite();
        // Passing null for the other two arguments is enough to reach the login screens.
        lite.init(activity, null, null);
        lite.pritatixLogin();
        idle();
        View home = dialogView("homeDialog");
        assertNotNull(find(home, "register"));
        assertNotNull(find(home, "guest_login"));
        find(home, "login").performClick();
        idle();
        // The home dialog is removed, not just hidden, when the login page opens.
        assertNull(dialogView("homeDialog"));
        View login = dialogView("loginDialog");
        assertTrue(find(login, "username") instanceof EditText);
        assertTrue(find(login, "password") instanceof EditText);
        assertTrue(find(login, "login_submit_text").isClickable());
    }

    @Test
    public void tipDialogStackShowsOnlyTheTopAndPopsBackToTheOneBelow() {
        OverseaCommonDialog first = new OverseaCommonDialog(activity, false);
        first.setTitle("first").setMessage("one");
        final OverseaCommonDialog second = new OverseaCommonDialog(activity, false);
        second.setTitle("second").setMessage("two").setRightButton("Back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second.back();
            }
        });
        DialogStack.getInstance().push(first, activity);
        idle();
        DialogStack.getInstance().push(second, activity);
        idle();
        // The first dialog is still on the shown list but no longer showing: pushing a dialog
        // hides the one below rather than dismissing it.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "title_text"));
        assertEquals("second", title.getText().toString());

        // Going back from the top dismisses it; the one below shows again.
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "btn_right")).performClick();
        idle();
        // Going back takes the top dialog off the stack and shows the first one again.
        assertFalse(DialogStack.getInstance().isShow(second, activity));
        assertTrue(DialogStack.getInstance().isShow(first, activity));
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void bindPanelListsChannelsWithBoundStateAndPanelBackground() {
        // The channels property sets which rows the panel builds and in what order: googleplay
        // first, then facebook.
        PropertiesUtil.setPropertiesValue("channels", "googleplay,facebook");
        UserBean user = new UserBean();
        user.setUsername("player@example.com");
        user.setSid("1001");
        // The saved user's bind value is what marks the Facebook row as bound while the Google row
        // stays unbound.
        user.setBind("2");
        PritatixUserManagerLite.getInstance().saveNewUser(activity, user);

        AccountConnectDialog dialog = new AccountConnectDialog(activity);
        dialog.setShowBind();
        DialogStack.getInstance().push(dialog, activity);
        idle();
        View root = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "lt_view_dialog_content"));
        assertEquals(View.VISIBLE, find(root.getRootView(), "lt_iv_dialog_back").getVisibility());
        LinearLayout panel = (LinearLayout) find(root, "item_panel");
        assertEquals(2, panel.getChildCount());
        // Each row's holder is kept as the tag of the row view.
        SeaUserCenterPresentListAdapter.ViewHolder google = (SeaUserCenterPresentListAdapter.ViewHolder) panel.getChildAt(0).getTag();
        SeaUserCenterPresentListAdapter.ViewHolder facebook = (SeaUserCenterPresentListAdapter.ViewHolder) panel.getChildAt(1).getTag();
        assertEquals("Google", google.textView.getText().toString());
        assertEquals("Facebook", facebook.textView.getText().toString());
        assertEquals(ResUtil.getMipmapId(activity, "uesr_android_round"), shadowOf(google.icon.getDrawable()).getCreatedFromResId());
        assertEquals(ResUtil.getMipmapId(activity, "uesr_fb_round_bind"), shadowOf(facebook.icon.getDrawable()).getCreatedFromResId());
        // Icons are 50 dp turned into pixels with rounding: at density 1.5, 50 × 1.5 + 0.5 = 75.5,
        // which is cut to 75.
        int px = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(px, google.icon.getLayoutParams().width);

        // Account-centre panels hide the logo; their content area then has the white background.
        AccountCenterDialog center = new AccountCenterDialog(activity);
        DialogStack.getInstance().push(center, activity);
        idle();
        View content = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(activity, "lt_view_dialog_content"));
        assertEquals(View.GONE, find(content.getRootView(), "lt_iv_dialog_logo").getVisibility());
        assertEquals(ResUtil.getMipmapId(activity, "lt_bg_white_four_corner"), shadowOf(content.getBackground()).getCreatedFromResId());
    }

    @Test
    public void permissionTipReportsGrantedAndRefusedPermissions() {
        // A one-slot array lets the anonymous callback hand the map back, since a local variable
        // it assigns would have to be final.
        final Map<String, String[]>[] answer = new Map[1];
        BaseService service = new BaseService();
        service.initSDK(activity, null, null);
        service.start("ShowPermissionTip", new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> result) {
                answer[0] = result;
            }
        }, "android.permission.CAMERA,android.permission.READ_PHONE_STATE");
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // Agreeing in the tip is what leads on to the system permission request.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE"}, asked);
        // Robolectric does not answer permission requests, so the result is passed to the service
        // with the request code it asked under.
        service.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Granted permissions are reported under AGREE and denied ones under DISAGREE.
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, answer[0].get("AGREE"));
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"}, answer[0].get("DISAGREE"));
    }

    @Test
    public void registerPageOpensInFragmentActivityAndBackReturnsToIt() {
        PritatixServiceLite lite = new PritatixServiceLite();
        lite.init(activity, null, null);
        lite.openSdkActivity("register");
        // The page is only requested for a result, and Robolectric does not launch it, so it is
        // built from that intent below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SdkFragmentActivity page = Robolectric.buildActivity(SdkFragmentActivity.class, intent).setup().get();
        View holder = page.findViewById(ResUtil.getId(page, "fragment_placeholder"));
        CheckBox agree = (CheckBox) find(holder, "agree_checkbox");
        // The box is ticked and the username filled in so the confirm click goes on to the next
        // step.
        agree.setChecked(true);
        ((EditText) find(holder, "username")).setText("new@example.com");
        find(holder, "confirm_account_btn").performClick();
        idle();
        // Confirming adds one fragment to the back stack.
        assertEquals(1, page.getFragmentManager().getBackStackEntryCount());
        page.onBackPressed();
        idle();
        assertEquals(0, page.getFragmentManager().getBackStackEntryCount());
        // Back pops the fragment first, so the activity stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void webPageLoadsUrlWithTheNamedJsObject() {
        Intent intent = new Intent(activity, SdkActivity.class)
                .putExtra("url", "file:///android_asset/html/protocol.html")
                .putExtra("objectName", BaseObject.class.getName());
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/html/protocol.html", shadowOf(webView).getLastLoadedUrl());
        // The class named in objectName is created and added to the page as jsObject.
        assertTrue(shadowOf(webView).getJavascriptInterface("jsObject") instanceof BaseObject);
    }
}
