// Stand-in for AIHelp's AIHelpSupport (not the real library). No AIHelp server is reached:
// - init keeps the context it is given; user info and language updates are kept.
// - showAllFAQSections starts a plain Intent on that context: action ACTION_FAQ with extras
//   "appId", "language", "userId", "userName", "showConversationMoment", "conversationIntent",
//   "storyNode". Nothing is shown before init.
// - startUnreadMessageCountPolling calls back (on the main thread) with the unread count it keeps:
//   0 until the host or a test sets another with setUnreadMessageCount, which calls back again.
package net.aihelp.init;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {

    public static final String ACTION_FAQ = "net.aihelp.FAQ";

    private static Context sContext;
    private static String sAppId;
    private static String sLanguage = "";
    private static UserConfig sUserConfig = new UserConfig.Builder().build();
    private static int sUnreadCount;
    private static OnMessageCountArrivedCallback sCountCallback;

    /**
     * appKey and domain are ignored here, while the AIHelp SDK uses them to reach its server.
     */
    public static synchronized void init(Context context, String appKey, String domain, String appId) {
        sContext = context;
        sAppId = appId;
    }

    public static synchronized void updateSDKLanguage(String language) {
        sLanguage = language;
    }

    public static synchronized void updateUserInfo(UserConfig userConfig) {
        sUserConfig = userConfig;
    }

    public static synchronized void showAllFAQSections(FaqConfig faqConfig) {
        if (sContext == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FAQ);
        intent.putExtra("appId", sAppId);
        intent.putExtra("language", sLanguage);
        intent.putExtra("userId", sUserConfig.getUserId());
        intent.putExtra("userName", sUserConfig.getUserName());
        intent.putExtra("showConversationMoment", faqConfig.getShowConversationMoment().name());
        intent.putExtra("conversationIntent", faqConfig.getConversationConfig().getConversationIntent().name());
        intent.putExtra("storyNode", faqConfig.getConversationConfig().getStoryNode());
        sContext.startActivity(intent);
    }

    /**
     * No timer runs here, unlike the SDK's polling: the callback fires once now and later only
     * through setUnreadMessageCount, and a second call replaces the first callback.
     */
    public static synchronized void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        sCountCallback = callback;
        postCount();
    }

    /**
     * For the host and tests: sets the unread count and calls the polling callback with it.
     */
    public static synchronized void setUnreadMessageCount(int count) {
        sUnreadCount = count;
        postCount();
    }

    private static void postCount() {
        final OnMessageCountArrivedCallback callback = sCountCallback;
        final int count = sUnreadCount;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageCountArrived(count);
            }
        });
    }
}
