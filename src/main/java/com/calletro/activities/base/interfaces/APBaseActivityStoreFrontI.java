package com.calletro.activities.base.interfaces;

import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;

/**
 * A host activity that can open the store front. It keeps the handler of the store front result
 * and whether the user has passed the parent lock.
 */
public interface APBaseActivityStoreFrontI {

    boolean getParentLockPassed();

    void setParentLockPassed(boolean parentLockPassed);

    void onUpdateStoreFrontViewHandler(StoreFrontViewHandlerI viewHandler);
}
