/*
 * Supplies the RequestSigner by asking SocialModule.provideRequestSigner, which builds one with no
 * arguments; the factory takes no providers. This signer is the dependency InterceptorFactory
 * passes into the signing interceptor, so the object returned here decides how each request on the
 * signed client is rewritten.
 */
package com.calletro.di.network;

import com.calletro.util.server.RequestSigner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the RequestSigner that signs content API requests.
 */
public final class RequestSignerFactory implements Factory<RequestSigner> {
    private final SocialModule module;

    public RequestSignerFactory(SocialModule socialModule) {
        this.module = socialModule;
    }

    @Override
    public RequestSigner get() {
        return provideInstance(this.module);
    }

    public static RequestSigner provideInstance(SocialModule socialModule) {
        return proxyProvideRequestSigner(socialModule);
    }

    public static RequestSignerFactory create(SocialModule socialModule) {
        return new RequestSignerFactory(socialModule);
    }

    public static RequestSigner proxyProvideRequestSigner(SocialModule socialModule) {
        return Preconditions.checkNotNull(socialModule.provideRequestSigner(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
