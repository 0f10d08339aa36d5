/*
 * Gives share plug-ins default no-op hooks and Gson helpers that turn the game's JSON parameters
 * into ShareBean and InviteBean. A subclass overrides the hooks it supports and parses its data
 * with these helpers.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * A share channel. Share, request and invite answer through the callback only where a subclass
 * implements them; leaderboards and achievements are no-ops unless overridden.
 */
public abstract class SocialPlug extends PlugBase {

    /**
     * The defaults never call the callback, so a caller waiting on one gets no answer for an
     * unsupported action.
     */
    public void share(String data, Callable<String> callback) {}
    public void request(String data, Callable<String> callback) {}
    public void invite(String data, Callable<String> callback) {}

    public void submitScore(String leaderboardId, long score) {}
    public void showLeaderboards(Activity activity) {}
    public void unlockAchievement(String achievement, int steps) {}
    public void showAchievements(Activity activity) {}

    /**
     * @return null when the JSON is missing or cannot be parsed
     */
    protected ShareBean parseShareBean(String json) {
        // Gson returns null for null or empty input without throwing, and throws
        // JsonSyntaxException for malformed text, which ends up in the catch.
        try {
            // Fields absent from the JSON stay null, and unknown keys are ignored.
            return new Gson().fromJson(json, ShareBean.class);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "share 参数解析失败: " + json);
            return null;
        }
    }

    protected InviteBean parseInviteBean(String json) {
        try {
            return new Gson().fromJson(json, InviteBean.class);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "invite 参数解析失败: " + json);
            return null;
        }
    }

    /**
     * type is "link", "photo", "video", "medium" or "text". photoUri is a file path when it starts
     * with "/", otherwise a URL.
     */
    public static class ShareBean {
        /**
         * Gson fills these fields by reflection on their names, so the names must match the JSON
         * keys exactly; there are no setters.
         */
        private String type;
        private String linkUrl;
        private String photoUri;
        private String videoUri;
        private String description;

        public String getType() {
            return type;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getVideoUri() {
            return videoUri;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class InviteBean {
        /**
         * Read from the keys appLinkUrl and previewImageUrl; either stays null when absent.
         */
        private String appLinkUrl;
        private String previewImageUrl;

        public String getAppLinkUrl() {
            return appLinkUrl;
        }

        public String getPreviewImageUrl() {
            return previewImageUrl;
        }
    }
}
