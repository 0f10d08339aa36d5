/*
 * Connects the game's share, game-request and app-invite calls to the Facebook SDK dialogs, and
 * turns each dialog outcome into a JSON status string for the caller. init must run first: it
 * builds one CallbackManager, creates the three dialogs on the given context cast to Activity, and
 * registers a result callback for each. Each public call stores its Callable in a field, so
 * whichever caller came last receives the next result. Dialog results arrive through
 * onActivityResult, which init arranges by registering this object with PlugManager, and which
 * forwards them to the shared CallbackManager.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Of the activity hooks, only onActivityResult does work; the other lifecycle methods are empty.
 */
public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * Assigned at the end of init and used as the context for every Toast and resource lookup in
     * share and invite.
     */
    private Context mActivity;
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private GameRequestDialog mRequestDialog;
    private AppInviteDialog mInviteDialog;
    /**
     * Each callable is replaced on every call, so if a second share starts before the first result
     * arrives, both results go to the second caller.
     */
    private Callable<String> mShareCallable;
    private Callable<String> mRequestCallable;
    private Callable<String> mInviteCallable;

    @Override
    public void init(Context context) {
        // Create a CallbackManager to handle the share, request and invite responses.
        mCallbackManager = CallbackManager.Factory.create();
        // The context must be an Activity, otherwise the cast throws ClassCastException and none
        // of the dialogs is set up.
        mShareDialog = new ShareDialog((Activity) context);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success reports status "1" with no message. If no callable has been stored, the
                // result is dropped.
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mShareCallable.call(params);
                }
            }

            // Cancel and error both report status "2", so callers can tell them apart only by the
            // message text.
            @Override
            public void onCancel() {
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Share");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mShareCallable.call(params);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Share Fail: " + e.getMessage());
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mShareCallable.call(params);
                }
            }
        });

        mRequestDialog = new GameRequestDialog((Activity) context);
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mRequestCallable.call(params);
                }
            }

            @Override
            public void onCancel() {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Request");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mRequestCallable.call(params);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Request Fail: " + e.getMessage());
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mRequestCallable.call(params);
                }
            }
        });

        mInviteDialog = new AppInviteDialog((Activity) context);
        mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mInviteCallable.call(params);
                }
            }

            @Override
            public void onCancel() {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Invite");
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mInviteCallable.call(params);
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Invite Fail: " + e.getMessage());
                    String params = ObjectUtil.getObjectToJsonString(baseBean);
                    mInviteCallable.call(params);
                }
            }
        });
        // Registering lets the listener calls, including onActivityResult below, reach this
        // object, which is the only path by which results get into mCallbackManager.
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = context;
    }

    /**
     * Picks the content type from the parsed bean's type: "link", "photo" or "video" open the
     * share dialog, "medium" is accepted but does nothing, and any other value shows an
     * invalid-way Toast. Early exits (bad params, dialog unavailable, "medium", unknown type)
     * never call the callback, and only exceptions caught below report status "2".
     */
    @Override
    public void share(String params, Callable<String> callBack) {
        try {
            // Stored before parsing so that the catch block can report a parsing failure to this
            // caller.
            mShareCallable = callBack;
            SocialPlug.ShareBean shareBean = parseShareBean(params);
            // Unparseable params show a format Toast and return without answering the callback.
            if (shareBean == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
                return;
            }

            // A null type matches no branch, and !"medium".equals(null) is true, so it falls
            // through to the invalid-way Toast.
            String shareWay = shareBean.getType();
            if ("link".equals(shareWay)) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                            .build();
                    mShareDialog.show(content);
                } else {
                    // The resource string's "XXX" placeholder is replaced with "Facebook" to build
                    // the not-installed message.
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                }
            } else if ("photo".equals(shareWay)) {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    SharePhoto photo;
                    // Absolute paths are local files, anything else is treated as a URL
                    if (shareBean.getPhotoUri().startsWith("/")) {
                        Bitmap bitmap = BitmapFactory.decodeFile(shareBean.getPhotoUri());
                        photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build();
                    } else {
                        Uri uri = Uri.parse(shareBean.getPhotoUri());
                        photo = new SharePhoto.Builder()
                                .setImageUrl(uri)
                                .build();
                    }
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    mShareDialog.show(content);
                } else {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                }
            } else if ("video".equals(shareWay)) {
                if (ShareDialog.canShow(ShareVideoContent.class)) {
                    // The video URI is always passed as a local URL; no remote-URL branch exists
                    // for video.
                    Uri uri = Uri.parse(shareBean.getVideoUri());
                    ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(uri)
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();
                    mShareDialog.show(content);
                } else {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                }
            } else if (!"medium".equals(shareWay)) {
                Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mShareCallable != null) {
                BaseBean baseBean = new BaseBean();
                baseBean.setStatus("2");
                baseBean.setMessage("Share Fail: " + e.getMessage());
                mShareCallable.call(ObjectUtil.getObjectToJsonString(baseBean));
            }
        }
    }

    /**
     * No validation and no try/catch, so a null message or an exception from show reaches the
     * caller directly. The outcome arrives later through the request callback registered in init.
     */
    @Override
    public void request(String message, Callable<String> callBack) {
        mRequestCallable = callBack;
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        mRequestDialog.show(content);
    }

    /**
     * Null invite data shows a format Toast. When AppInviteDialog.canShow() is false, nothing
     * happens at all: there is no Toast and the callback is never called.
     */
    @Deprecated
    @Override
    public void invite(String params, Callable<String> callBack) {
        mInviteCallable = callBack;
        SocialPlug.InviteBean inviteBean = parseInviteBean(params);
        if (inviteBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(inviteBean.getAppLinkUrl())
                    .setPreviewImageUrl(inviteBean.getPreviewImageUrl())
                    .build();
            mInviteDialog.show(content);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returning false reports that this plug does not consume the new intent.
     */
    @Override
    public boolean onNewIntent(Intent newIntent) {
        return false;
    }

    /**
     * Every activity result is forwarded, and the CallbackManager routes it to whichever
     * registered dialog callback applies. mCallbackManager is null until init runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
