/*
 * Builds, at construction, a request for the key-to-string localization map of the app described
 * by the metadata, and hands that Observable out on demand. The account id comes from AppData, and
 * the bundle id, store, version and language come from the metadata.
 */
package com.calletro.zapp.loader;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AppData;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Map;

import rx.Observable;

public class LocalizationLoader {

    /**
     * Package-private so that the injector in this package can assign it.
     */
    LocalizationAPI localizationAPI;

    private APAppMetaData appMetaData;
    private Observable<Map<String, String>> localizationObservable;

    public LocalizationLoader(APAppMetaData appMetaData) {
        this.appMetaData = appMetaData;
        // Injection must come first, because fetchLocalization dereferences localizationAPI, which
        // is null until it is injected.
        injectDependencies();
        fetchLocalization();
    }

    /**
     * Only the chain is assembled here; subscription work runs on the io scheduler and results are
     * delivered on the Android main thread.
     */
    private void fetchLocalization(){
        localizationObservable = localizationAPI.loadLocalization(AppData.getCrossDomainAccountId(), appMetaData.getBundle_identifier(), appMetaData.getStore().toString(), appMetaData.getVersion(), appMetaData.getLanguage())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    private void injectDependencies() {
        ComponentProvider.getInstance().getApplicationComponent().inject(this);
    }

    public Observable<Map<String, String>> getLocalization(){
        return localizationObservable;
    }
}
