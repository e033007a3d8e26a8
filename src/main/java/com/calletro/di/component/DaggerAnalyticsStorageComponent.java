/*
 * Implements the analytics component in Dagger's generated style. A Builder supplies the module,
 * the private constructor wires one cached storage provider, and each public inject overload
 * forwards to a private helper that writes that provider's storage into the target through its
 * MembersInjector. Because the provider is wrapped in DoubleCheck, every target injected through
 * one component instance receives the same AnalyticsStorage object, created on the first inject
 * call.
 */
package com.calletro.di.component;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.activities.base.AppIntroActivity_MembersInjector;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsAgentUtil_MembersInjector;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.analytics.BaseAnalyticsAgent_MembersInjector;
import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.BridgeCommands_MembersInjector;
import com.calletro.di.network.AnalyticsStorageFactory;
import com.calletro.di.network.AnalyticsStorageModule;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APAccountLoader_MembersInjector;
import com.calletro.loader.json.APBillingLoader;
import com.calletro.loader.json.APBillingLoader_MembersInjector;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest_MembersInjector;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JSInterface_MembersInjector;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

public final class DaggerAnalyticsStorageComponent implements AnalyticsStorageComponent {
    /**
     * Assigned once in initialize and read by every inject helper; it is not replaced afterwards.
     */
    private Provider<AnalyticsStorage> analyticsStorageProvider;

    /**
     * Has no setter for the module, so build falls back to a new AnalyticsStorageModule.
     */
    public static final class Builder {
        private AnalyticsStorageModule analyticsStorageModule;

        private Builder() {
        }

        public AnalyticsStorageComponent build() {
            if (this.analyticsStorageModule == null) {
                this.analyticsStorageModule = new AnalyticsStorageModule();
            }
            // Each build creates a separate component with its own provider, so two components
            // hold two distinct storages.
            return new DaggerAnalyticsStorageComponent(this);
        }
    }

    private void initialize(Builder builder) {
        // DoubleCheck runs the factory at most once per component, lazily on the first get, and
        // returns the cached storage after that; without it each injected object would get its own
        // storage.
        this.analyticsStorageProvider = DoubleCheck.provider(AnalyticsStorageFactory.create(builder.analyticsStorageModule));
    }

    @Override
    public void inject(BaseAnalyticsAgent baseAnalyticsAgent) {
        injectBaseAnalyticsAgent(baseAnalyticsAgent);
    }

    @Override
    public void inject(APAccountLoader apAccountLoader) {
        injectAPAccountLoader(apAccountLoader);
    }

    @Override
    public void inject(AnalyticsAgentUtil analyticsAgentUtil) {
        injectAnalyticsAgentUtil(analyticsAgentUtil);
    }

    @Override
    public void inject(BridgeCommands bridgeCommands) {
        injectBridgeCommands(bridgeCommands);
    }

    @Override
    public void inject(JSInterface jsInterface) {
        injectJSInterface(jsInterface);
    }

    @Override
    public void inject(APUserProfileRequest apUserProfileRequest) {
        injectAPUserProfileRequest(apUserProfileRequest);
    }

    @Override
    public void inject(APBillingLoader apBillingLoader) {
        injectAPBillingLoader(apBillingLoader);
    }

    @Override
    public void inject(AppIntroActivity appIntroActivity) {
        injectAppIntroActivity(appIntroActivity);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder().build(); ComponentProvider uses the builder form.
     */
    public static AnalyticsStorageComponent create() {
        return new Builder().build();
    }

    /**
     * Wiring is done here so the provider is ready before any inject call can reach it.
     */
    private DaggerAnalyticsStorageComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Each helper returns its argument, but the public inject methods discard the result, so only
     * the side effect on the target matters.
     */
    private BaseAnalyticsAgent injectBaseAnalyticsAgent(BaseAnalyticsAgent baseAnalyticsAgent) {
        BaseAnalyticsAgent_MembersInjector.injectStorage(baseAnalyticsAgent, this.analyticsStorageProvider.get());
        return baseAnalyticsAgent;
    }

    private APAccountLoader injectAPAccountLoader(APAccountLoader apAccountLoader) {
        APAccountLoader_MembersInjector.injectAnalyticsStorage(apAccountLoader, this.analyticsStorageProvider.get());
        return apAccountLoader;
    }

    private AnalyticsAgentUtil injectAnalyticsAgentUtil(AnalyticsAgentUtil analyticsAgentUtil) {
        AnalyticsAgentUtil_MembersInjector.injectAnalyticsStorage(analyticsAgentUtil, this.analyticsStorageProvider.get());
        return analyticsAgentUtil;
    }

    private BridgeCommands injectBridgeCommands(BridgeCommands bridgeCommands) {
        BridgeCommands_MembersInjector.injectAnalyticsStorage(bridgeCommands, this.analyticsStorageProvider.get());
        return bridgeCommands;
    }

    private JSInterface injectJSInterface(JSInterface jsInterface) {
        JSInterface_MembersInjector.injectAnalyticsStorage(jsInterface, this.analyticsStorageProvider.get());
        return jsInterface;
    }

    private APUserProfileRequest injectAPUserProfileRequest(APUserProfileRequest apUserProfileRequest) {
        APUserProfileRequest_MembersInjector.injectAnalyticsStorage(apUserProfileRequest, this.analyticsStorageProvider.get());
        return apUserProfileRequest;
    }

    private APBillingLoader injectAPBillingLoader(APBillingLoader apBillingLoader) {
        APBillingLoader_MembersInjector.injectAnalyticsStorage(apBillingLoader, this.analyticsStorageProvider.get());
        return apBillingLoader;
    }

    private AppIntroActivity injectAppIntroActivity(AppIntroActivity appIntroActivity) {
        AppIntroActivity_MembersInjector.injectAnalyticsStorage(appIntroActivity, this.analyticsStorageProvider.get());
        return appIntroActivity;
    }
}
