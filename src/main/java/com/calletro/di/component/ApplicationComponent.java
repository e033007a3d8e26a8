package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.di.network.AppModule;
import com.calletro.di.network.SocialModule;
import com.calletro.util.instagram.SocialRepository;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.zapp.loader.LocalizationLoader;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's network graph: the signed content API client, the general client, and the
 * Retrofit services built on them. DaggerApplicationComponent implements it.
 */
@Singleton
@Component(modules = {AppModule.class, SocialModule.class})
public interface ApplicationComponent {

    OkHttpWrapper getCalletro2Client();

    GeneralOkHttpWrapper getGeneralHttpClient();

    Application application();

    Context context();

    void inject(LocalizationLoader localizationLoader);

    void inject(SocialRepository socialRepository);
}
