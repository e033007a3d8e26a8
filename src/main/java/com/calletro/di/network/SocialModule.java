/*
 * Builds the app's HTTP stack for Dagger, with every binding marked @Singleton. Both OkHttpClients
 * start from baseClient, so they share the timeouts, the SSLPinner settings and one Cache. The
 * unqualified client adds the signing interceptor ahead of the logger, while the "general" client
 * has only the logger. One GsonConverterFactory feeds two Retrofits: the unqualified one on the
 * signed client and content host, which LocalizationAPI is created from, and the "social" one on
 * the general client, which SocialAPIService is created from. A consumer that leaves out @Named
 * gets the signed client or Retrofit.
 */
package com.calletro.di.network;

import android.app.Application;
import android.util.Log;

import com.calletro.util.AppData;
import com.calletro.util.instagram.interfaces.SocialAPIService;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;
import com.calletro.util.server.SSLPinner;
import com.calletro.util.server.ServerUtil;
import com.calletro.zapp.loader.LocalizationAPI;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP stack: a signed client for the content API, a general client for other hosts (both
 * share one disk cache and one logging interceptor, and are pinned by SSLPinner), Gson, and the
 * Retrofits built on them.
 */
@Module
public class SocialModule {
    private static final String TAG = "Network";
    private static final String CACHE_DIR = "http_cache";
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; the 10L makes this a long, the type Cache's size
     * parameter takes.
     */
    private static final long CACHE_SIZE = 10L * 1024 * 1024;
    /**
     * Used for the connect, read and write timeouts alike; each is a separate limit, not a total
     * for the call.
     */
    private static final int TIMEOUT_SECONDS = 30;

    /**
     * The social feed host comes from a setting (system property, then AppData property), like
     * the content API host in ServerUtil.
     */
    public static final String SOCIAL_BASE_URL_KEY = "calletro.social_base_url";
    static final String DEFAULT_SOCIAL_BASE_URL = "https://social.calletro.example/";

    @Provides
    @Singleton
    RequestSigner provideRequestSigner() {
        return new RequestSigner();
    }

    /**
     * Signs each outgoing request (RequestSigner leaves requests to other hosts unchanged).
     */
    @Provides
    @Singleton
    Interceptor provideInterceptor(final RequestSigner requestSigner) {
        // sign receives the request as it stands, and its result is what proceeds; the response is
        // returned as the chain gives it.
        return chain -> chain.proceed(requestSigner.sign(chain.request()));
    }

    @Provides
    @Singleton
    Cache provideCache(Application application) {
        // The cache lives in a subdirectory of getCacheDir(), so Android may delete its files when
        // storage runs low, and clearing the app's cache empties it.
        return new Cache(new File(application.getCacheDir(), CACHE_DIR), CACHE_SIZE);
    }

    @Provides
    @Singleton
    HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(TAG, message));
        // BASIC limits logging to request and response lines, leaving headers and bodies out.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }

    /**
     * The signing interceptor runs before the logger, so the log shows the signed URL.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Interceptor interceptor, Cache cache,
                                     HttpLoggingInterceptor loggingInterceptor) {
        return baseClient(cache)
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Provides
    @Singleton
    OkHttpWrapper provideOkHttpWrapper(OkHttpClient okHttpClient) {
        return new OkHttpWrapper(okHttpClient);
    }

    @Provides
    @Singleton
    @Named("general")
    OkHttpClient provideGeneralOkHttpClient(Cache cache, HttpLoggingInterceptor loggingInterceptor) {
        return baseClient(cache)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Provides
    @Singleton
    GeneralOkHttpWrapper provideGeneralOkHttpWrapper(@Named("general") OkHttpClient generalOkHttpClient) {
        return new GeneralOkHttpWrapper(generalOkHttpClient);
    }

    @Provides
    @Singleton
    Gson provideGson() {
        // Adapters registered in SerializationUtils.getGson() therefore also govern how Retrofit
        // bodies are converted.
        return SerializationUtils.getGson();
    }

    @Provides
    @Singleton
    GsonConverterFactory provideConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }

    /**
     * Retrofit for the content API, on the signed client. The base URL is read when the Retrofit
     * is built; rx.Observable return types are supported.
     */
    @Provides
    @Singleton
    Retrofit provideCalletroRetrofit(OkHttpClient okHttpClient, GsonConverterFactory converterFactory) {
        return new Retrofit.Builder()
                .baseUrl(ServerUtil.getHostBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    LocalizationAPI provideLocalizationAPI(Retrofit calletroRetrofit) {
        return calletroRetrofit.create(LocalizationAPI.class);
    }

    @Provides
    @Singleton
    @Named("social")
    Retrofit provideRetrofitForSocialAPI(@Named("general") OkHttpClient okHttpClient, GsonConverterFactory converterFactory) {
        // Unlike the content Retrofit, this one has no RxJava call adapter, so SocialAPIService
        // methods are limited to Retrofit's built-in return types such as Call.
        return new Retrofit.Builder()
                .baseUrl(getSocialBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(converterFactory)
                .build();
    }

    @Provides
    @Singleton
    SocialAPIService provideSocialAPI(@Named("social") Retrofit socialRetrofit) {
        return socialRetrofit.create(SocialAPIService.class);
    }

    private static OkHttpClient.Builder baseClient(Cache cache) {
        // SSLPinner.apply receives the builder after the cache and timeouts are set, and callers
        // extend the builder it returns, so both clients carry the pinning.
        return SSLPinner.apply(new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS));
    }

    private static String getSocialBaseUrl() {
        // The lookup order is JVM system property, then AppData property, then the default. A
        // value that is null, empty or only whitespace counts as unset and falls through to the
        // next source.
        String url = System.getProperty(SOCIAL_BASE_URL_KEY);
        if (url == null || url.trim().isEmpty()) {
            url = AppData.getProperty(SOCIAL_BASE_URL_KEY);
        }
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SOCIAL_BASE_URL;
        }
        // The URL is trimmed and given a trailing slash because Retrofit's baseUrl rejects a URL
        // whose path does not end in "/". For example, " x/api " becomes "x/api/", and "x/api/" is
        // kept as it is.
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
