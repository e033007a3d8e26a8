/*
 * Supplies the request-signing Interceptor. Each get() takes a RequestSigner from its provider and
 * passes it to SocialModule.provideInterceptor, which returns a lambda that replaces each outgoing
 * request with the signer's result before the chain proceeds. The lambda captures the signer, so
 * every request through one interceptor is signed by the same RequestSigner object.
 */
package com.calletro.di.network;

import com.calletro.util.server.RequestSigner;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;

/**
 * Supplies the interceptor that signs each request with the RequestSigner.
 */
public final class InterceptorFactory implements Factory<Interceptor> {
    private final SocialModule module;
    private final Provider<RequestSigner> requestSignerProvider;

    public InterceptorFactory(SocialModule socialModule, Provider<RequestSigner> requestSignerProvider) {
        this.module = socialModule;
        this.requestSignerProvider = requestSignerProvider;
    }

    @Override
    public Interceptor get() {
        return provideInstance(this.module, this.requestSignerProvider);
    }

    public static Interceptor provideInstance(SocialModule socialModule, Provider<RequestSigner> requestSignerProvider) {
        return proxyProvideInterceptor(socialModule, requestSignerProvider.get());
    }

    public static InterceptorFactory create(SocialModule socialModule, Provider<RequestSigner> requestSignerProvider) {
        return new InterceptorFactory(socialModule, requestSignerProvider);
    }

    public static Interceptor proxyProvideInterceptor(SocialModule socialModule, RequestSigner requestSigner) {
        // The null check covers the lambda the module returns. Signing happens later, once per
        // request, inside chain.proceed.
        return Preconditions.checkNotNull(socialModule.provideInterceptor(requestSigner), "Cannot return null from a non-@Nullable @Provides method");
    }
}
