/*
 * Injects dependencies into AuthenticatorActivity through Dagger; the nested factory turns a given
 * activity instance into an AndroidInjector for it.
 */
package com.norsalor.client.di;

import com.brivivel.android.authentication.AuthenticatorActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AuthenticatorActivitySubcomponent extends AndroidInjector<AuthenticatorActivity> {
    @Subcomponent.Factory
    interface AuthenticatorActivitySubcomponentFactory extends AndroidInjector.Factory<AuthenticatorActivity> {
    }
}
