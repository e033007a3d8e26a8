/*
 * Focus callback that implementers override only if they react to it.
 */
package com.calletro.genericapp.androidTv.interfaces;

public interface ItemFocusedHelper {

    default void notifyItemFocused(){
        //Default no-op
    }
}
