/*
 * Supplies WebUrlDecoder instances from a stateless factory: create always returns the one shared
 * INSTANCE, while get and the static helpers construct a new decoder on each call.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;

public final class WebUrlDecoder_Factory implements Factory<WebUrlDecoder> {
  private static final WebUrlDecoder_Factory INSTANCE = new WebUrlDecoder_Factory();
  @Override
  public WebUrlDecoder get() {
    return provideInstance();
  }

  public static WebUrlDecoder provideInstance() {
    return new WebUrlDecoder();
  }

  public static WebUrlDecoder_Factory create() {
    return INSTANCE;
  }

  public static WebUrlDecoder newWebUrlDecoder() {
    return new WebUrlDecoder();
  }
}
