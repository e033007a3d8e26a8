/*
 * Wraps a Facebook ShareDialog created for an Activity and passes the share outcome to an
 * FBActionListener. The constructor builds the dialog and registers the callback right away.
 * Results are delivered only if the activity implements APBaseActivityFacebookI, which supplies
 * the callback manager, and the listener is non-null. Otherwise the dialog can still be shown, but
 * nothing is notified. Subclasses decide what to share by implementing displayDialog.
 */
package com.calletro.util.facebook.dialog;

import android.app.Activity;
import android.content.Context;

import com.calletro.activities.base.interfaces.APBaseActivityFacebookI;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.share.model.FBShare;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

public abstract class APFBDialog {

    Context mContext;
    ShareDialog mShareDialog;
    FBActionListener mListener;


    public APFBDialog(Activity context, FBActionListener listener) {
        mContext = context;
        mShareDialog = new ShareDialog(context);
        mListener = listener;
        registerCallback();
    }

    private void registerCallback() {
        if (mContext instanceof APBaseActivityFacebookI) {
            if (mListener!=null) {

                mShareDialog.registerCallback(((APBaseActivityFacebookI) mContext).getFBCallBackManager(), new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // A share without a post id is reported as cancelled
                        if (result.getPostId() != null) {
                            // The post id is the only part of the share result that is passed on
                            // to the listener, wrapped as the FBModel id.
                            FBModel model=new FBModel();
                            model.setId(result.getPostId());
                            mListener.onSuccess(model);
                        } else {
                            mListener.onCancel();
                        }
                    }

                    @Override
                    public void onCancel() {
                        mListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        mListener.onError(error);
                    }
                });
            }
        }
    }

    /**
     * This is a static check on the given share content class. It doesn't depend on this
     * instance's dialog, context or listener.
     */
    public boolean canShow(Class dialogClass) {
        return ShareDialog.canShow(dialogClass);
    }

    public abstract void displayDialog(FBShare shareInfo);
}
