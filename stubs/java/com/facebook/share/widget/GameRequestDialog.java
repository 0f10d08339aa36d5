// Stand-in for the Facebook SDK's GameRequestDialog (not the real library): show starts an Intent
// (action ACTION_GAME_REQUEST, extra "message") for a result with request code
// CallbackManagerImpl.GAME_REQUEST (64210); the result decides the outcome as FacebookDialogBase
// says.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.GAME_REQUEST, ACTION_GAME_REQUEST);
    }

    @Override
    protected Bundle describe(GameRequestContent content) {
        Bundle extras = new Bundle();
        extras.putString("message", content.getMessage());
        return extras;
    }

    @Override
    protected Result newResult() {
        return new Result();
    }

    public static final class Result {
    }
}
