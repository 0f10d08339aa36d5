// Stand-in for the Facebook SDK's ShareDialog (not the real library): every content kind can be
// shown. show starts an Intent (action ACTION_SHARE) for a result with request code
// CallbackManagerImpl.SHARE (64207); its extras describe the content:
//   "type" = "link" with "contentUrl"; "photo" with "photoCount" and "imageUrls" (the photos given
//   by URL); "video" with "videoUrl".
// The result decides the outcome as FacebookDialogBase says.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.SHARE, ACTION_SHARE);
    }

    /**
     * Ignores contentType and always answers true, while the SDK's canShow answers per content
     * kind by what the installed Facebook app or the web dialog supports.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected Bundle describe(ShareContent content) {
        Bundle extras = new Bundle();
        if (content instanceof ShareLinkContent) {
            extras.putString("type", "link");
            extras.putString("contentUrl", text(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getImageUrl() != null) {
                    imageUrls.add(photo.getImageUrl().toString());
                }
            }
            extras.putString("type", "photo");
            extras.putInt("photoCount", ((SharePhotoContent) content).getPhotos().size());
            extras.putStringArrayList("imageUrls", imageUrls);
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            extras.putString("type", "video");
            extras.putString("videoUrl", video.getVideo() == null ? null : text(video.getVideo().getLocalUrl()));
        }
        return extras;
    }

    @Override
    protected Sharer.Result newResult() {
        return new Sharer.Result();
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
