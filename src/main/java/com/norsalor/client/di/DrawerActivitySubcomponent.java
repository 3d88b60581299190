/*
 * Subcomponent that performs member injection into DrawerActivity; its nested factory builds the
 * injector from the activity instance passed in.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.DrawerActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DrawerActivitySubcomponent extends AndroidInjector<DrawerActivity> {
    @Subcomponent.Factory
    interface DrawerActivitySubcomponentFactory extends AndroidInjector.Factory<DrawerActivity> {
    }
}
