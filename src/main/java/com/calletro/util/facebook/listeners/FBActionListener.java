package com.calletro.util.facebook.listeners;

import com.calletro.util.facebook.model.FBModel;

/**
 * Outcome of a Facebook action such as a share; on success the model carries the new object's id.
 */
public interface FBActionListener {

    void onSuccess(FBModel model);

    void onCancel();

    void onError(Exception error);
}
