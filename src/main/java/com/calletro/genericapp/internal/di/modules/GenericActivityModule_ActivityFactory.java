/*
 * Supplies an Activity by asking a GenericActivityModule for it on every get call; the static
 * methods let the same lookup run without a factory instance.
 */
package com.calletro.genericapp.internal.di.modules;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GenericActivityModule_ActivityFactory implements Factory<Activity> {
  private final GenericActivityModule module;

  public GenericActivityModule_ActivityFactory(GenericActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provideInstance(module);
  }

  public static Activity provideInstance(GenericActivityModule module) {
    return proxyActivity(module);
  }

  public static GenericActivityModule_ActivityFactory create(GenericActivityModule module) {
    return new GenericActivityModule_ActivityFactory(module);
  }

  /**
   * A null from the module's activity method throws a NullPointerException carrying this message
   * instead of being returned.
   */
  public static Activity proxyActivity(GenericActivityModule instance) {
    return Preconditions.checkNotNull(
        instance.activity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
