/*
 * Dagger subcomponent that injects SettingsActivity; its nested factory builds the injector from
 * the activity passed to create.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.SettingsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SettingsActivitySubcomponent extends AndroidInjector<SettingsActivity> {
    @Subcomponent.Factory
    interface SettingsActivitySubcomponentFactory extends AndroidInjector.Factory<SettingsActivity> {
    }
}
