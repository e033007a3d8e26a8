package com.calletro.util.instagram;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.instagram.interfaces.SocialAPIService;

import javax.inject.Inject;

/**
 * Access to the social media feeds. The service is injected by the application component when
 * the repository is created.
 */
public class SocialRepository {

    /**
     * Package-private so SocialRepository_MembersInjector can assign it directly.
     */
    @Inject
    SocialAPIService socialAPIService;

    public SocialRepository() {
        ComponentProvider.getInstance().getApplicationComponent().inject(this);
    }
}
