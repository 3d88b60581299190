/*
 * Builds a Repository from a Client: get resolves the client provider and hands the Client to the
 * component's repository method. A ClientFactory fits that provider, giving the chain Context and
 * Core to Client to Repository.
 */
package com.norsalor.client.di;

import com.norsalor.common.remote.Client;
import com.norsalor.common.remote.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<Repository> {
    private final AppComponent component;
    private final Provider<Client> clientProvider;

    public RepositoryFactory(AppComponent component, Provider<Client> clientProvider) {
        this.component = component;
        this.clientProvider = clientProvider;
    }

    @Override
    public Repository get() {
        return provideRepository(component, clientProvider.get());
    }

    public static RepositoryFactory create(AppComponent component, Provider<Client> clientProvider) {
        return new RepositoryFactory(component, clientProvider);
    }

    /**
     * The client is passed on as given; a null Repository result raises NullPointerException with
     * the message shown.
     */
    public static Repository provideRepository(AppComponent instance, Client client) {
        return (Repository) Preconditions.checkNotNull(instance.repository(client), "Cannot return null from a non-@Nullable @Provides method");
    }
}
