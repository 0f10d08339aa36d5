// Stand-in for the Facebook SDK's FacebookDialogBase (not the real library): show(content) starts an
// Intent (the dialog's action, extras describing the content) for a result with the dialog's
// request code. The result Intent the host delivers decides the outcome:
//   extra "error" (a message) -> onError; else RESULT_OK -> onSuccess; else -> onCancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private final Activity mActivity;
    private final int mRequestCode;
    private final String mAction;

    protected FacebookDialogBase(Activity activity, int requestCode, String action) {
        mActivity = activity;
        mRequestCode = requestCode;
        mAction = action;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(mRequestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(newResult());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(mAction);
        intent.putExtras(describe(content));
        // One fixed Intent per dialog, with no web fallback as in the real SDK; if no activity
        // handles the action, Android throws ActivityNotFoundException and no callback runs.
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    protected abstract Bundle describe(CONTENT content);

    protected abstract RESULT newResult();
}
