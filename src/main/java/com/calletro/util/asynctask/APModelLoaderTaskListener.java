package com.calletro.util.asynctask;

import android.content.Context;

import com.calletro.model.APModel;
import com.calletro.util.APLogger;

/**
 * Base listener of the model loaders. It keeps the context it was created with; subclasses handle
 * the loaded model. The default start does nothing and the default failure is only logged.
 */
public abstract class APModelLoaderTaskListener implements AsyncTaskListener<APModel> {

    private static final String TAG = APModelLoaderTaskListener.class.getSimpleName();

    protected Context mContext;

    public APModelLoaderTaskListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void handleException(Exception exception) {
        APLogger.error(TAG, "Model loading failed: " + (exception != null ? exception.getMessage() : null), exception);
    }
}
