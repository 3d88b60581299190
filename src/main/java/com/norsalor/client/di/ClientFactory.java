/*
 * Provides a Client by resolving a Context and a Core on every get and passing them to the
 * component's client method. Because it is a Provider of Client, it fits the client provider of
 * RepositoryFactory, and a PrimaryCoreFactory fits its own Core provider.
 */
package com.norsalor.client.di;

import android.content.Context;

import com.norsalor.common.core.Core;
import com.norsalor.common.remote.Client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ClientFactory implements Factory<Client> {
    private final AppComponent component;
    private final Provider<Context> contextProvider;
    private final Provider<Core> coreProvider;

    public ClientFactory(AppComponent component, Provider<Context> contextProvider, Provider<Core> coreProvider) {
        this.component = component;
        this.contextProvider = contextProvider;
        this.coreProvider = coreProvider;
    }

    @Override
    public Client get() {
        return provideClient(component, contextProvider.get(), coreProvider.get());
    }

    public static ClientFactory create(AppComponent component, Provider<Context> contextProvider, Provider<Core> coreProvider) {
        return new ClientFactory(component, contextProvider, coreProvider);
    }

    /**
     * The context and core are passed on as given; only the result is checked, and a null result
     * raises NullPointerException.
     */
    public static Client provideClient(AppComponent instance, Context context, Core core) {
        return (Client) Preconditions.checkNotNull(instance.client(context, core), "Cannot return null from a non-@Nullable @Provides method");
    }
}
