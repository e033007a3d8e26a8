/*
 * Wires a GenericApplication into a graph of lazily built objects, most of them cached once per
 * component, that ends in one ComponentMetadataRepository, and hands that repository to screens,
 * list layouts, adapters and banners on request. The Builder must receive the application before
 * build, which then calls initialize to chain the providers. Each provider after the application's
 * own wraps a factory that takes providers created earlier in initialize. No object in the graph
 * is built until a provider's get is first called, which here happens in the inject methods. The
 * application is also kept as a plain field so context can return it directly.
 */
package com.calletro.genericapp.internal.di.components;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter_MembersInjector;
import com.calletro.genericapp.components.views.BannerComponent;
import com.calletro.genericapp.components.views.BannerComponent_MembersInjector;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.components.views.CompositeComponentListLayout_MembersInjector;
import com.calletro.genericapp.views.pager.CarouselAdapter;
import com.calletro.genericapp.views.pager.CarouselAdapter_MembersInjector;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.ScreensManager_MembersInjector;
import com.calletro.genericapp.zapp.uibuilder.UIBuilderModule_ProvidesScreenSizeHelperFactory;
import com.calletro.genericapp.zapp.uibuilder.UIBuilderModule_ProvidesSimpleXMLPersisterFactory;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyMemoryCache;
import com.calletro.genericapp.zapp.uibuilder.cache.FamilyMemoryCache_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.CellDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.CellDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ComponentDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper_Factory;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;
import com.calletro.genericapp.zapp.uibuilder.mapper.WebUrlDecoder;
import com.calletro.genericapp.zapp.uibuilder.mapper.WebUrlDecoder_Factory;
import com.calletro.genericapp.zapp.uibuilder.repository.ComponentMetadataRepository;
import com.calletro.genericapp.zapp.uibuilder.repository.ComponentMetadataRepository_Factory;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory_Factory;

import javax.inject.Provider;

public final class DaggerGenericApplicationComponent implements GenericApplicationComponent {
  private Provider<GenericApplication> applicationProvider;

  private Provider<FamilyMemoryCache> familyMemoryCacheProvider;

  private Provider<FamilyDataStoreFactory> familyDataStoreFactoryProvider;

  private Provider<ScreenSizeHelper> providesScreenSizeHelperProvider;

  private Provider<CellDataMapper> cellDataMapperProvider;

  private Provider<WebUrlDecoder> webUrlDecoderProvider;

  private Provider<ComponentDataMapper> componentDataMapperProvider;

  private Provider<ScreenDataMapper> screenDataMapperProvider;

  private Provider<ComponentMetadataRepository> componentMetadataRepositoryProvider;

  /**
   * Same object that applicationProvider wraps, kept unwrapped so context can return it without a
   * provider call.
   */
  private GenericApplication application;

  private DaggerGenericApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static GenericApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider fields assigned before it, so moving a line
   * above the ones it reads would hand it a null provider. DoubleCheck makes a wrapped provider
   * create its instance on the first get and return that same instance afterwards, once per
   * component.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Wraps the already-built application as a provider so the data-store factory can depend on it
    // like any other binding.
    this.applicationProvider = InstanceFactory.create(builder.application);

    this.familyMemoryCacheProvider = DoubleCheck.provider(FamilyMemoryCache_Factory.create());

    // The XML persister provider is the only one here not wrapped in DoubleCheck, so this
    // component does not cache it itself.
    this.familyDataStoreFactoryProvider =
        DoubleCheck.provider(
            FamilyDataStoreFactory_Factory.create(
                (Provider) applicationProvider,
                (Provider) familyMemoryCacheProvider,
                UIBuilderModule_ProvidesSimpleXMLPersisterFactory.create()));

    // One cached ScreenSizeHelper is shared: both the cell mapper and the screen mapper below
    // receive this same provider.
    this.providesScreenSizeHelperProvider =
        DoubleCheck.provider(UIBuilderModule_ProvidesScreenSizeHelperFactory.create());

    this.cellDataMapperProvider =
        DoubleCheck.provider(CellDataMapper_Factory.create(providesScreenSizeHelperProvider));

    this.webUrlDecoderProvider = DoubleCheck.provider(WebUrlDecoder_Factory.create());

    this.componentDataMapperProvider =
        DoubleCheck.provider(ComponentDataMapper_Factory.create(cellDataMapperProvider, webUrlDecoderProvider));

    this.screenDataMapperProvider =
        DoubleCheck.provider(
            ScreenDataMapper_Factory.create(componentDataMapperProvider, providesScreenSizeHelperProvider));

    // Last in the chain because it takes both the data-store factory provider and the screen
    // mapper provider.
    this.componentMetadataRepositoryProvider =
        DoubleCheck.provider(ComponentMetadataRepository_Factory.create(familyDataStoreFactoryProvider, screenDataMapperProvider));

    this.application = builder.application;
  }

  @Override
  public void inject(ScreensManager screensManager) {
    injectScreensManager(screensManager);
  }

  @Override
  public void inject(CompositeComponentListLayout compositeComponentListLayout) {
    injectCompositeComponentListLayout(compositeComponentListLayout);
  }

  @Override
  public void inject(CarouselAdapter carouselAdapter) {
    injectCarouselAdapter(carouselAdapter);
  }

  @Override
  public void inject(RecyclerBaseAdapter recyclerBaseAdapter) {
    injectRecyclerBaseAdapter(recyclerBaseAdapter);
  }

  @Override
  public void inject(BannerComponent bannerComponent) {
    injectBannerComponent(bannerComponent);
  }

  /**
   * Returns the application itself as the Context and does not touch any provider.
   */
  @Override
  public Context context() {
    return application;
  }

  /**
   * Every inject helper sets the same repository object, since the DoubleCheck-wrapped provider
   * returns one cached instance per component; whichever inject runs first is what creates it.
   */
  private ScreensManager injectScreensManager(ScreensManager instance) {
    ScreensManager_MembersInjector.injectComponentRepository(instance, this.componentMetadataRepositoryProvider.get());
    return instance;
  }

  private CompositeComponentListLayout injectCompositeComponentListLayout(CompositeComponentListLayout instance) {
    CompositeComponentListLayout_MembersInjector.injectComponentRepository(instance, this.componentMetadataRepositoryProvider.get());
    return instance;
  }

  private CarouselAdapter injectCarouselAdapter(CarouselAdapter instance) {
    CarouselAdapter_MembersInjector.injectComponentRepository(instance, this.componentMetadataRepositoryProvider.get());
    return instance;
  }

  private RecyclerBaseAdapter injectRecyclerBaseAdapter(RecyclerBaseAdapter instance) {
    RecyclerBaseAdapter_MembersInjector.injectComponentRepository(instance, this.componentMetadataRepositoryProvider.get());
    return instance;
  }

  private BannerComponent injectBannerComponent(BannerComponent instance) {
    BannerComponent_MembersInjector.injectComponentRepository(instance, this.componentMetadataRepositoryProvider.get());
    return instance;
  }

  /**
   * Collects the required application before a component can exist; each build makes a new
   * component with its own cached instances.
   */
  private static final class Builder implements GenericApplicationComponent.Builder {
    private GenericApplication application;

    @Override
    public GenericApplicationComponent build() {
      // Guards against build being called before application(...); the message names the missing
      // type by its canonical class name.
      if (application == null) {
        throw new IllegalStateException(GenericApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerGenericApplicationComponent(this);
    }

    @Override
    public Builder application(GenericApplication application) {
      // A null argument fails here at the setter rather than later at build; returning this allows
      // chained calls.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
