/*
 * Creates OkHttpWrapper instances for Dagger, taking the OkHttpClient from an injected Provider or
 * from a client passed in directly.
 */
package com.calletro.util.server;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpWrapper_Factory implements Factory<OkHttpWrapper> {
  private final Provider<OkHttpClient> clientProvider;

  public OkHttpWrapper_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttpWrapper get() {
    // Each call asks the provider for a client again, so whether instances are shared depends on
    // the provider's binding.
    return provideInstance(clientProvider);
  }

  public static OkHttpWrapper provideInstance(Provider<OkHttpClient> clientProvider) {
    return new OkHttpWrapper(clientProvider.get());
  }

  public static OkHttpWrapper_Factory create(Provider<OkHttpClient> clientProvider) {
    return new OkHttpWrapper_Factory(clientProvider);
  }

  /**
   * Skips the provider and wraps the given client as it is.
   */
  public static OkHttpWrapper newOkHttpWrapper(OkHttpClient client) {
    return new OkHttpWrapper(client);
  }
}
