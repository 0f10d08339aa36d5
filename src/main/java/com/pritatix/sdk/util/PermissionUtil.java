/*
 * Asks for Android runtime permissions and routes the answers back to the code that asked. Pending
 * job requests wait in two static maps keyed by request code until onRequestPermissionsResult
 * removes them. The privacy tip keeps one pending callback in a static field under
 * PRIVACY_TIP_CODE. The hosting activity must forward its permission results here, or no request
 * is answered or removed.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions. requestPermission asks for the permission a job needs (kind 1: read a
 * picture to share, kind 2: phone state for login) and goes on through PermissionGrant once it is
 * granted. showPrivacyPermissionTip explains the game's permissions and, if the player agrees,
 * asks for them; the callback gets {"AGREE": granted, "DISAGREE": refused}. The answers arrive in
 * onRequestPermissionsResult, which the activity forwards.
 */
public class PermissionUtil {

    /**
     * Reserved for the privacy tip. While a tip callback is pending, a requestPermission call
     * using 0x200 (512) would have its answer taken by the tip branch.
     */
    public static final int PRIVACY_TIP_CODE = 0x200;

    /**
     * Keyed by request code: a second request with the same code before the answer replaces the
     * earlier grant and rationale.
     */
    private static final Map<Integer, PermissionGrant> mGrants = new HashMap<>();
    private static final Map<Integer, String> mRationales = new HashMap<>();
    /**
     * Holds only one callback, so agreeing to a second tip before the first gets its system answer
     * replaces the first.
     */
    private static Callable mTipCallback;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String rationale,
                                         PermissionGrant grant, int kind) {
        String[] permissions;
        // Kind 1 picks the image permission by API level: READ_MEDIA_IMAGES from API 33,
        // READ_EXTERNAL_STORAGE before that. Every other kind value, not just 2, asks for
        // READ_PHONE_STATE.
        if (kind == 1) {
            permissions = new String[]{Build.VERSION.SDK_INT >= 33
                    ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        // When the permission is already granted, or the device is below API 23, the grant runs at
        // once on this thread and nothing is stored.
        if (isGranted(activity, permissions)) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        // Stored before the request so the result handler can find them.
        // activity.requestPermissions needs API 23, and this line is only reached when isGranted
        // saw API 23 or newer.
        mGrants.put(requestCode, grant);
        mRationales.put(requestCode, rationale);
        activity.requestPermissions(permissions, requestCode);
    }

    public static void showPrivacyPermissionTip(final Activity activity, final String[] permissions, final Callable callback) {
        Map<String, PrivacyPermissionBean> descriptions = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity);
        StringBuilder message = new StringBuilder(ResUtil.getString(activity, "lt_permission_tip_msg"));
        for (String permission : permissions) {
            // A null description map, or a permission missing from it, falls back to the raw
            // permission string. Example: CAMERA with no entry adds a blank line and then
            // android.permission.CAMERA.
            PrivacyPermissionBean bean = descriptions == null ? null : descriptions.get(permission);
            message.append("\n\n");
            if (bean == null) {
                message.append(permission);
            } else {
                message.append(bean.getName()).append(": ").append(bean.getDesc());
            }
        }
        // Not cancelable, so the player must choose agree or refuse; back cannot close the dialog
        // without an answer.
        new AlertDialog.Builder(activity)
                .setTitle(ResUtil.getString(activity, "lt_permission_tip_title"))
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_agree_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Below API 23 permissions are granted at install, so agreeing reports
                        // every one as granted without asking the system.
                        if (Build.VERSION.SDK_INT < 23) {
                            answerTip(callback, permissions, new String[0]);
                            return;
                        }
                        // Stored before the request so onRequestPermissionsResult can answer it
                        // after this dialog is gone.
                        mTipCallback = callback;
                        activity.requestPermissions(permissions, PRIVACY_TIP_CODE);
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_refuse_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing asks the system for nothing and reports every listed permission
                        // under DISAGREE.
                        answerTip(callback, new String[0], permissions);
                    }
                })
                .show();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PRIVACY_TIP_CODE && mTipCallback != null) {
            List<String> agree = new ArrayList<>();
            List<String> disagree = new ArrayList<>();
            // Pairs each permission with its result by index. A permission without a matching
            // result counts as refused: permissions [A, B] with results [GRANTED] give AGREE [A]
            // and DISAGREE [B].
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    agree.add(permissions[i]);
                } else {
                    disagree.add(permissions[i]);
                }
            }
            Callable callback = mTipCallback;
            // The field is cleared before the callback runs, so a later result with this code
            // finds no tip pending.
            mTipCallback = null;
            answerTip(callback, agree.toArray(new String[0]), disagree.toArray(new String[0]));
            return;
        }
        // Both entries are removed whatever the outcome, so each request is answered at most once.
        PermissionGrant grant = mGrants.remove(requestCode);
        String rationale = mRationales.remove(requestCode);
        // Codes with no stored grant, such as results from the activity's own requests, are
        // ignored.
        if (grant == null) {
            return;
        }
        // Every result must be granted. An empty array, which the system returns when the request
        // is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            grant.onPermissionGranted(requestCode);
        } else {
            // A denial shows the caller's rationale, or the default denied text when the rationale
            // is null or empty.
            Toast.makeText(activity, TextUtils.isEmpty(rationale)
                    ? ResUtil.getString(activity, "lt_permission_denied_msg") : rationale, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isGranted(Activity activity, String[] permissions) {
        // checkSelfPermission exists from API 23; earlier devices grant permissions at install, so
        // true is returned.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void answerTip(Callable callback, String[] agree, String[] disagree) {
        if (callback == null) {
            return;
        }
        // The callback gets a Map from "AGREE" and "DISAGREE" to String arrays. Both keys are
        // always present, and either array may be empty.
        Map<String, String[]> result = new HashMap<>();
        result.put("AGREE", agree);
        result.put("DISAGREE", disagree);
        callback.call(result);
    }
}
