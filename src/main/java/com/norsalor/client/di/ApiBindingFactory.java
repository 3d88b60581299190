/*
 * Binds AccountProvider to the AccountStore already in the graph: get resolves the store and
 * passes it through provideApiBinding, which hands back that same object.
 */
package com.norsalor.client.di;

import com.norsalor.common.account.AccountProvider;
import com.norsalor.common.account.AccountStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiBindingFactory implements Factory<AccountProvider> {
    private final AppComponent component;
    private final Provider<AccountStore> apiProvider;

    public ApiBindingFactory(AppComponent component, Provider<AccountStore> provider) {
        this.component = component;
        this.apiProvider = provider;
    }

    @Override
    public AccountProvider get() {
        return provideApiBinding(component, apiProvider.get());
    }

    public static ApiBindingFactory create(AppComponent component, Provider<AccountStore> provider) {
        return new ApiBindingFactory(component, provider);
    }

    public static AccountProvider provideApiBinding(AppComponent instance, AccountStore api) {
        // the account store itself is returned as the provider
        instance.accountProvider(api);
        // The value returned by accountProvider is not used. The null check applies to api itself,
        // and the cast succeeds only when the store object also implements AccountProvider.
        return (AccountProvider) Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
    }
}
