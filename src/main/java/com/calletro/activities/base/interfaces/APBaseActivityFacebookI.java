package com.calletro.activities.base.interfaces;

import com.facebook.CallbackManager;

/**
 * A host activity that owns the Facebook CallbackManager; Facebook dialogs register their
 * callbacks on it and the activity feeds it its activity results.
 */
public interface APBaseActivityFacebookI {

    CallbackManager getFBCallBackManager();
}
