package com.calletro.util.facebook.dialog;

import android.app.Activity;
import android.net.Uri;

import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.share.model.FBShare;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shows Facebook's share dialog for a link. The outcome reaches the listener through the
 * callback APFBDialog registers on the activity's CallbackManager.
 */
public class APFBShareDialog extends APFBDialog {

    public APFBShareDialog(Activity context, FBActionListener listener) {
        super(context, listener);
    }

    /**
     * When the dialog can't be shown, the listener's onError is called at once.
     */
    @Override
    public void displayDialog(FBShare shareInfo) {
        try {
            ShareLinkContent content = buildContent(shareInfo);
            if (!canShow(ShareLinkContent.class)) {
                throw new FacebookException("The Facebook share dialog can't be shown");
            }
            mShareDialog.show(content);
        } catch (RuntimeException e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        }
    }

    static ShareLinkContent buildContent(FBShare shareInfo) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(shareInfo.getName())
                .setContentDescription(shareInfo.getDescription());
        if (shareInfo.getLink() != null) {
            builder.setContentUrl(Uri.parse(shareInfo.getLink()));
        }
        if (shareInfo.getPicture() != null) {
            builder.setImageUrl(Uri.parse(shareInfo.getPicture()));
        }
        return builder.build();
    }
}
