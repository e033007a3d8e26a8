/*
 * Builds the application graph. An AppModule must be supplied, SocialModule defaults to a new
 * instance, and initialize wires every binding as a DoubleCheck-cached provider that is created
 * lazily on its first get. Two HTTP stacks result: okHttpClient is built from the request-signing
 * interceptor, the cache and the logging interceptor and backs calletro2Client and
 * calletroRetrofit, while generalOkHttpClient is built from only the cache and logger and backs
 * generalHttpClient and socialRetrofit. Getters and inject methods pull from these providers, so
 * the first caller of each one builds its dependency chain.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.di.network.AppModule;
import com.calletro.di.network.CalletroRetrofitFactory;
import com.calletro.di.network.ApplicationFactory;
import com.calletro.di.network.CacheFactory;
import com.calletro.di.network.ContextFactory;
import com.calletro.di.network.ConverterFactoryFactory;
import com.calletro.di.network.GeneralOkHttpClientFactory;
import com.calletro.di.network.GeneralOkHttpWrapperFactory;
import com.calletro.di.network.GsonFactory;
import com.calletro.di.network.InterceptorFactory;
import com.calletro.di.network.LocalizationAPIFactory;
import com.calletro.di.network.LoggingInterceptorFactory;
import com.calletro.di.network.OkHttpClientFactory;
import com.calletro.di.network.OkHttpWrapperFactory;
import com.calletro.di.network.RequestSignerFactory;
import com.calletro.di.network.SocialAPIServiceFactory;
import com.calletro.di.network.SocialModule;
import com.calletro.di.network.SocialRetrofitFactory;
import com.calletro.util.instagram.SocialRepository;
import com.calletro.util.instagram.SocialRepository_MembersInjector;
import com.calletro.util.instagram.interfaces.SocialAPIService;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;
import com.calletro.zapp.loader.LocalizationAPI;
import com.calletro.zapp.loader.LocalizationLoader;
import com.calletro.zapp.loader.LocalizationLoaderFactory;
import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerApplicationComponent implements ApplicationComponent {
    private Provider<Application> application;
    private Provider<RequestSigner> requestSigner;
    private Provider<Interceptor> interceptor;
    private Provider<Cache> cache;
    private Provider<HttpLoggingInterceptor> loggingInterceptor;
    private Provider<OkHttpClient> okHttpClient;
    /**
     * calletro2Client wraps okHttpClient and generalHttpClient wraps generalOkHttpClient; each
     * wrapper is created once.
     */
    private Provider<OkHttpWrapper> calletro2Client;
    private Provider<OkHttpClient> generalOkHttpClient;
    private Provider<GeneralOkHttpWrapper> generalHttpClient;
    private Provider<Gson> gson;
    private Provider<GsonConverterFactory> converterFactory;
    private Provider<Retrofit> calletroRetrofit;
    private Provider<LocalizationAPI> localizationAPI;
    private Provider<Retrofit> socialRetrofit;
    private Provider<SocialAPIService> socialAPIService;
    /**
     * Comes from the same AppModule as application and is exposed only through context().
     */
    private Provider<Context> context;

    public static final class Builder {
        private AppModule appModule;
        private SocialModule socialModule;

        private Builder() {
        }

        public ApplicationComponent build() {
            // Without an AppModule there is no Application or Context, so build fails at once with
            // an IllegalStateException naming the module class instead of failing later on first
            // use.
            if (this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (this.socialModule == null) {
                this.socialModule = new SocialModule();
            }
            return new DaggerApplicationComponent(this);
        }

        public Builder setAppModule(AppModule appModule) {
            // checkNotNull throws NullPointerException on a null module, so build's own null check
            // only fires when setAppModule was never called.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }

    /**
     * Each provider must be assigned before it is passed to a later factory. For example,
     * interceptor is built from requestSigner and cache from application, so those lines must stay
     * above their users. Since DoubleCheck providers are lazy, no binding is created here.
     */
    private void initialize(Builder builder) {
        this.application = DoubleCheck.provider(ApplicationFactory.create(builder.appModule));
        this.context = DoubleCheck.provider(ContextFactory.create(builder.appModule));
        this.requestSigner = DoubleCheck.provider(RequestSignerFactory.create(builder.socialModule));
        this.interceptor = DoubleCheck.provider(InterceptorFactory.create(builder.socialModule, this.requestSigner));
        this.cache = DoubleCheck.provider(CacheFactory.create(builder.socialModule, this.application));
        this.loggingInterceptor = DoubleCheck.provider(LoggingInterceptorFactory.create(builder.socialModule));
        // okHttpClient and generalOkHttpClient receive the same cache and loggingInterceptor
        // providers, so both clients share those instances.
        this.okHttpClient = DoubleCheck.provider(OkHttpClientFactory.create(builder.socialModule, this.interceptor, this.cache, this.loggingInterceptor));
        this.calletro2Client = DoubleCheck.provider(OkHttpWrapperFactory.create(builder.socialModule, this.okHttpClient));
        // Unlike okHttpClient, this client is not given the interceptor built from requestSigner.
        this.generalOkHttpClient = DoubleCheck.provider(GeneralOkHttpClientFactory.create(builder.socialModule, this.cache, this.loggingInterceptor));
        this.generalHttpClient = DoubleCheck.provider(GeneralOkHttpWrapperFactory.create(builder.socialModule, this.generalOkHttpClient));
        this.gson = DoubleCheck.provider(GsonFactory.create(builder.socialModule));
        this.converterFactory = DoubleCheck.provider(ConverterFactoryFactory.create(builder.socialModule, this.gson));
        this.calletroRetrofit = DoubleCheck.provider(CalletroRetrofitFactory.create(builder.socialModule, this.okHttpClient, this.converterFactory));
        this.localizationAPI = DoubleCheck.provider(LocalizationAPIFactory.create(builder.socialModule, this.calletroRetrofit));
        // Social Retrofit runs on generalOkHttpClient, while calletroRetrofit uses
        // okHttpClient. Both share one converter factory and one Gson.
        this.socialRetrofit = DoubleCheck.provider(SocialRetrofitFactory.create(builder.socialModule, this.generalOkHttpClient, this.converterFactory));
        this.socialAPIService = DoubleCheck.provider(SocialAPIServiceFactory.create(builder.socialModule, this.socialRetrofit));
    }

    public static Builder builder() {
        return new Builder();
    }

    private DaggerApplicationComponent(Builder builder) {
        initialize(builder);
    }

    private LocalizationLoader injectLocalizationLoader(LocalizationLoader localizationLoader) {
        // The first injection creates localizationAPI, which also builds calletroRetrofit and
        // okHttpClient if they do not exist yet.
        LocalizationLoaderFactory.injectLocalizationAPI(localizationLoader, this.localizationAPI.get());
        return localizationLoader;
    }

    @Override
    public OkHttpWrapper getCalletro2Client() {
        return this.calletro2Client.get();
    }

    @Override
    public GeneralOkHttpWrapper getGeneralHttpClient() {
        return this.generalHttpClient.get();
    }

    @Override
    public Application application() {
        return this.application.get();
    }

    @Override
    public Context context() {
        return this.context.get();
    }

    private SocialRepository injectRepository(SocialRepository socialRepository) {
        // The first call builds socialAPIService, which pulls socialRetrofit and, through it,
        // generalOkHttpClient and the shared converter factory.
        SocialRepository_MembersInjector.injectSocialAPIService(socialRepository, this.socialAPIService.get());
        return socialRepository;
    }

    /**
     * Public entry points delegate to the private helpers, which write into the passed object and
     * return it.
     */
    @Override
    public void inject(LocalizationLoader localizationLoader) {
        injectLocalizationLoader(localizationLoader);
    }

    @Override
    public void inject(SocialRepository socialRepository) {
        injectRepository(socialRepository);
    }
}
