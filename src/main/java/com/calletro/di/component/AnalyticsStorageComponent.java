/*
 * Declares the members-injection entry points that receive the shared analytics storage: each
 * inject overload takes an object the caller already built and fills its storage field, with
 * DaggerAnalyticsStorageComponent supplying the implementation.
 */
package com.calletro.di.component;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.bridge.BridgeCommands;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APBillingLoader;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest;
import com.calletro.util.javascript.JSInterface;

public interface AnalyticsStorageComponent {

    /**
     * Nothing is returned, so the passed object is changed in place.
     */
    void inject(BaseAnalyticsAgent baseAnalyticsAgent);

    void inject(APAccountLoader apAccountLoader);

    void inject(AnalyticsAgentUtil analyticsAgentUtil);

    void inject(BridgeCommands bridgeCommands);

    void inject(JSInterface jsInterface);

    void inject(APUserProfileRequest apUserProfileRequest);

    void inject(APBillingLoader apBillingLoader);

    void inject(AppIntroActivity appIntroActivity);
}
