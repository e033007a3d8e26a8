package com.calletro.storefront.calledviewhandlers;

import android.content.Intent;

import com.calletro.storefront.model.PurchasableI;

/**
 * Opens the store front for a screen and handles what the store front's result means for it.
 */
public interface StoreFrontViewHandlerI {

    /**
     * Does nothing for a null item or one that needs no store front.
     */
    void openStoreFront(PurchasableI purchasableItem);

    /**
     * @return true when the result was the store front's and has been handled
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
