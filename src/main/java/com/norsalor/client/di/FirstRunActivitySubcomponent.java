/*
 * Injects FirstRunActivity through this subcomponent; the nested factory's create takes the
 * activity and returns an AndroidInjector for it.
 */
package com.norsalor.client.di;

import com.norsalor.client.onboarding.FirstRunActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FirstRunActivitySubcomponent extends AndroidInjector<FirstRunActivity> {
    @Subcomponent.Factory
    interface FirstRunActivitySubcomponentFactory extends AndroidInjector.Factory<FirstRunActivity> {
    }
}
