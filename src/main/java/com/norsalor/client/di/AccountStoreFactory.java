/*
 * Supplies AccountStore objects by resolving a Context and an AccountManager from their providers
 * and passing both to the component's accountStore method. Each get repeats both lookups and the
 * call, so nothing is cached at this level.
 */
package com.norsalor.client.di;

import android.accounts.AccountManager;
import android.content.Context;

import com.norsalor.common.account.AccountStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountStoreFactory implements Factory<AccountStore> {
    private final AppComponent component;
    private final Provider<Context> contextProvider;
    private final Provider<AccountManager> accountManagerProvider;

    public AccountStoreFactory(AppComponent component, Provider<Context> aProvider, Provider<AccountManager> bProvider) {
        this.component = component;
        this.contextProvider = aProvider;
        this.accountManagerProvider = bProvider;
    }

    @Override
    public AccountStore get() {
        // The Context is resolved before the AccountManager because Java evaluates arguments left
        // to right.
        return provideAccountStore(component, contextProvider.get(), accountManagerProvider.get());
    }

    public static AccountStoreFactory create(AppComponent component, Provider<Context> aProvider, Provider<AccountManager> bProvider) {
        return new AccountStoreFactory(component, aProvider, bProvider);
    }

    /**
     * Callable without a factory instance; a null from accountStore ends in NullPointerException
     * with the message shown.
     */
    public static AccountStore provideAccountStore(AppComponent instance, Context context, AccountManager accountManager) {
        return (AccountStore) Preconditions.checkNotNull(instance.accountStore(context, accountManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
