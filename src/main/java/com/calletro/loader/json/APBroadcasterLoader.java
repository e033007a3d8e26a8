package com.calletro.loader.json;

import com.calletro.model.APBroadcaster;
import com.calletro.model.APModel;

import java.io.Serializable;

/**
 * One entry of the account's "broadcasters" list, read by Gson from {"broadcaster": {...}} inside
 * the account JSON (v12/accounts/{id}.json); APAccount unwraps it with getBean(). Serializable so
 * the account stays Java-serializable.
 */
public class APBroadcasterLoader extends APLoader implements Serializable {

    public APBroadcaster broadcaster;

    public APBroadcasterLoader() {
        super();
    }

    @Override
    public APModel getBean() {
        return broadcaster;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        broadcaster = (APBroadcaster) loader.getBean();
    }
}
