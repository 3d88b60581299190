/*
 * Dagger subcomponent that injects RequestCredentialsActivity; its nested factory's create
 * receives the activity and returns the injector that fills it.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.RequestCredentialsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface RequestCredentialsActivitySubcomponent extends AndroidInjector<RequestCredentialsActivity> {
    @Subcomponent.Factory
    interface RequestCredentialsActivitySubcomponentFactory extends AndroidInjector.Factory<RequestCredentialsActivity> {
    }
}
