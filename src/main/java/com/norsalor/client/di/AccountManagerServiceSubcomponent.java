/*
 * Dagger subcomponent that injects members of AccountManagerService; the nested factory's create
 * takes a service instance and returns its injector.
 */
package com.norsalor.client.di;

import com.brivivel.android.services.AccountManagerService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AccountManagerServiceSubcomponent extends AndroidInjector<AccountManagerService> {
    @Subcomponent.Factory
    interface AccountManagerServiceSubcomponentFactory extends AndroidInjector.Factory<AccountManagerService> {
    }
}
