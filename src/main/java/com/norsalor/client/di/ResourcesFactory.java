/*
 * Provides Resources for the Application by calling the component's resources method; unlike in
 * ContextFactory, the component's own return value is what reaches the graph.
 */
package com.norsalor.client.di;

import android.app.Application;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResourcesFactory implements Factory<Resources> {
    private final AppComponent component;
    private final Provider<Application> applicationProvider;

    public ResourcesFactory(AppComponent component, Provider<Application> provider) {
        this.component = component;
        this.applicationProvider = provider;
    }

    @Override
    public Resources get() {
        return provideResources(component, applicationProvider.get());
    }

    public static ResourcesFactory create(AppComponent component, Provider<Application> provider) {
        return new ResourcesFactory(component, provider);
    }

    /**
     * A null from resources throws NullPointerException with the message shown; the Application is
     * resolved again on each get before this runs.
     */
    public static Resources provideResources(AppComponent instance, Application application) {
        return (Resources) Preconditions.checkNotNull(instance.resources(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
