/*
 * Makes the Application serve as the graph's Context: get resolves the Application provider and
 * returns that very object.
 */
package com.norsalor.client.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
    private final AppComponent component;
    private final Provider<Application> applicationProvider;

    public ContextFactory(AppComponent component, Provider<Application> provider) {
        this.component = component;
        this.applicationProvider = provider;
    }

    @Override
    public Context get() {
        return provideContext(component, applicationProvider.get());
    }

    public static Context provideContext(AppComponent instance, Application application) {
        // the application itself is returned as the context
        instance.context(application);
        // The result of context is not used. The null check runs on application, and since
        // Application extends Context the cast cannot fail.
        return (Context) Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores its arguments; nothing is resolved until get runs.
     */
    public static ContextFactory create(AppComponent component, Provider<Application> provider) {
        return new ContextFactory(component, provider);
    }
}
