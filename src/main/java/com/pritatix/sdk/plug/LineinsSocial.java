/*
 * Shares text, a link or a local image through an Android ACTION_SEND intent, first checking that
 * at least one of two hard-coded apps is installed. share() stores the result callable, asks
 * PermissionUtil for a permission, and does all the work in the granted callback. Each outcome
 * goes to the callable as JSON with a string status and a message: 1 launched, 2 neither app
 * installed, 3 bad parameters, 4 exception, 5 image not found. getImageContentUri turns a file
 * path into the Uri the intent carries.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LineinsSocial extends SocialPlug implements PlugManager.IActivityActionListener {
    /**
     * Set by init and cast to Activity in share(); it also launches the intent and shows the
     * toasts, so init must run first and be given an Activity.
     */
    private Context mActivity;
    /**
     * Replaced on every share() call and read inside the permission callback; every outcome below
     * is reported through it.
     */
    private Callable<String> mShareCallable;

    @Override
    public void init(Context context) {
        PlugManager.getInstance().registerActivityActionListener(this);

        this.mActivity = context;
    }

    @Override
    public void share(final String params, Callable<String> shareCallable) {
        mShareCallable = shareCallable;

        // All share work happens inside onPermissionGranted; nothing in this class reports a
        // result unless that method runs.
        PermissionUtil.requestPermission((Activity) mActivity, 0x100, ResUtil.getString(mActivity, "lt_request_permission_msg"),
                new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Map map = new HashMap();
                        try {
                            // Stops with status 2 only when both packages are missing; one
                            // installed app is enough to go on. The intent names no target
                            // package, so the system chooses which app receives it.
                            if (!ApkUtil.hasInstallApp(mActivity, "jp.naver.line.android") && !ApkUtil.hasInstallApp(mActivity, "com.instagram.android")) {
                                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_line_ins_app"), Toast.LENGTH_LONG).show();

                                map.put("status", "2");
                                map.put("message", "未安装Line或者ins");
                                mShareCallable.call(JsonUtil.getInstance().toJson(map));
                                return;
                            }

                            // parseShareBean is inherited from SocialPlug; a null result ends the
                            // share with status 3.
                            ShareBean shareBean = parseShareBean(params);
                            if (shareBean == null) {
                                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();

                                map.put("status", "3");
                                map.put("message", "参数解析异常");
                                mShareCallable.call(JsonUtil.getInstance().toJson(map));
                                return;
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            String shareType = shareBean.getType();
                            // Text sends the description and link sends the link URL, both as
                            // plain-text EXTRA_TEXT.
                            if ("text".equals(shareType)) {
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                                mActivity.startActivity(intent);
                            } else if ("link".equals(shareType)) {
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareBean.getLinkUrl());
                                mActivity.startActivity(intent);
                            } else if ("photo".equals(shareType)) {
                                intent.setType("image/*");
                                // A null Uri means the path did not point to an existing regular
                                // file or could not be mapped; this is reported as status 5.
                                Uri uri = getImageContentUri(mActivity, shareBean.getPhotoUri());
                                if (uri == null) {
                                    map.put("status", "5");
                                    map.put("message", "图片解析失败");
                                    Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_LONG).show();
                                    mShareCallable.call(JsonUtil.getInstance().toJson(map));
                                    return;
                                }
                                BaseUtil.logDebugMsg("com.pritatix.sdk.oversea", "分享图片地址为：" + uri.toString());

                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // content:// 地址需要授予读取权限
                                if (uri.toString().startsWith("content")) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                mActivity.startActivity(intent);
                            } else {
                                // Any other type, null included, goes to the catch block: type
                                // "video" yields status 4 with a message ending in "unsupported
                                // share type video".
                                throw new IllegalArgumentException("unsupported share type " + shareType);
                            }

                            // Status 1 is sent as soon as startActivity returns, not when the user
                            // finishes or cancels sharing in the other app.
                            map.put("status", "1");
                            map.put("message", "分享成功");
                            mShareCallable.call(JsonUtil.getInstance().toJson(map));
                        } catch (Exception e) {
                            map.put("status", "4");
                            map.put("message", "分享异常：" + e.getMessage());
                            mShareCallable.call(JsonUtil.getInstance().toJson(map));
                            e.printStackTrace();
                        }
                    }
                }, 1);
    }

    /**
     * From API 24 up, returns a FileProvider content Uri whose authority is the package name plus
     * ".lineins.fileprovider". Below that, it returns a file Uri. It returns null when the file is
     * missing or not a regular file, and on any exception. For example, a null path throws in the
     * File constructor, and FileProvider rejects a file outside its configured paths.
     */
    public static Uri getImageContentUri(Context context, String imagePath) {
        try {
            File file = new File(imagePath);
            if (file != null && file.exists() && file.isFile()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lineins.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                return uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * PlugManager calls these lifecycle hooks because init registered this object, but each one
     * does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
