/*
 * Routes push-tag registration, unregistration and tag listing to a provider chosen by
 * PushPluginsType. Each method switches on the provider. A provider with no case is reported
 * through the listener's handleException with a "provider is not found" error rather than thrown.
 */
package com.calletro.util.push;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;

import java.util.ArrayList;

public class PushWithTagManager {

    public static void register(ArrayList<String> deviceTags, AsyncTaskListener<Boolean> registerCallback, PushPluginsType provider) {

        // A null provider throws NullPointerException at the switch instead of reaching the
        // listener.
        switch (provider) {
            case urbanAirship:
                // TODO: implement
                break;
            default:
                registerCallback.handleException(new APException(new Exception("provider is not found")));
                break;
        }
    }

    public static void unRegister(ArrayList<String> deviceTags, AsyncTaskListener<Boolean> registerCallback, PushPluginsType provider) {

        switch (provider) {
            case urbanAirship:
                // TODO: implement
                break;
            default:
                registerCallback.handleException(new APException(new Exception("provider is not found")));
                break;
        }
    }

    public static void getDeviceTagList(PushPluginsType provider, AsyncTaskListener<ArrayList<String>> registerCallback) {

        switch (provider) {
            case urbanAirship:
                // TODO: implement
                break;
            case calletro:
                // TODO: implement

                break;
            default:
                // Unlike in register and unRegister, the error here is a plain Exception, not
                // wrapped in APException.
                registerCallback.handleException(new Exception("provider is not found"));
                break;
        }
    }
}
