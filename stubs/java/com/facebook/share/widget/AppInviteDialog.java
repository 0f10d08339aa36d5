// Stand-in for the Facebook SDK's AppInviteDialog (not the real library): it can always be shown;
// show starts an Intent (action ACTION_APP_INVITE, extras "applinkUrl", "previewImageUrl") for a
// result with request code CallbackManagerImpl.APP_INVITE (64213); the result decides the outcome as
// FacebookDialogBase says.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public static final String ACTION_APP_INVITE = "com.facebook.share.APP_INVITE";

    public AppInviteDialog(Activity activity) {
        super(activity, CallbackManagerImpl.APP_INVITE, ACTION_APP_INVITE);
    }

    /**
     * Always true in this stub, while the SDK's canShow depends on what the device and the SDK can
     * show.
     */
    public static boolean canShow() {
        return true;
    }

    @Override
    protected Bundle describe(AppInviteContent content) {
        Bundle extras = new Bundle();
        extras.putString("applinkUrl", content.getApplinkUrl());
        extras.putString("previewImageUrl", content.getPreviewImageUrl());
        return extras;
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    public static final class Result {
    }
}
