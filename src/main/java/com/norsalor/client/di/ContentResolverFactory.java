/*
 * Provides a ContentResolver for the graph's Context through the component's contentResolver
 * method, resolving the Context again on each get.
 */
package com.norsalor.client.di;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentResolverFactory implements Factory<ContentResolver> {
    private final AppComponent component;
    private final Provider<Context> contextProvider;

    public ContentResolverFactory(AppComponent component, Provider<Context> provider) {
        this.component = component;
        this.contextProvider = provider;
    }

    @Override
    public ContentResolver get() {
        return provideContentResolver(component, contextProvider.get());
    }

    /**
     * A null from contentResolver raises NullPointerException with the message shown instead of
     * reaching the code that asked for the resolver.
     */
    public static ContentResolver provideContentResolver(AppComponent instance, Context context) {
        return (ContentResolver) Preconditions.checkNotNull(instance.contentResolver(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same wiring as the constructor; the stored component and provider are used only later, when
     * get runs.
     */
    public static ContentResolverFactory create(AppComponent component, Provider<Context> provider) {
        return new ContentResolverFactory(component, provider);
    }
}
