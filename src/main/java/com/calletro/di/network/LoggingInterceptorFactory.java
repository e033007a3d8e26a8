/*
 * Supplies the HttpLoggingInterceptor by asking SocialModule.provideLoggingInterceptor, which logs
 * at BASIC level to the Android log under the tag Network. BASIC records request and response
 * lines but not headers or bodies. Both clients take this binding, so changing its level changes
 * the logs for signed and general traffic alike.
 */
package com.calletro.di.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies the HTTP logging interceptor shared by both clients.
 */
public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
    private final SocialModule module;

    public LoggingInterceptorFactory(SocialModule socialModule) {
        this.module = socialModule;
    }

    @Override
    public HttpLoggingInterceptor get() {
        return provideInstance(this.module);
    }

    public static HttpLoggingInterceptor provideInstance(SocialModule socialModule) {
        return proxyProvideLoggingInterceptor(socialModule);
    }

    public static LoggingInterceptorFactory create(SocialModule socialModule) {
        return new LoggingInterceptorFactory(socialModule);
    }

    public static HttpLoggingInterceptor proxyProvideLoggingInterceptor(SocialModule socialModule) {
        return Preconditions.checkNotNull(socialModule.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
