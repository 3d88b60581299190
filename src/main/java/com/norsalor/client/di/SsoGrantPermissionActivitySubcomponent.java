/*
 * Dagger subcomponent for member injection into SsoGrantPermissionActivity; its nested factory
 * takes the activity and returns an AndroidInjector for it.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.SsoGrantPermissionActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SsoGrantPermissionActivitySubcomponent extends AndroidInjector<SsoGrantPermissionActivity> {
    @Subcomponent.Factory
    interface SsoGrantPermissionActivitySubcomponentFactory extends AndroidInjector.Factory<SsoGrantPermissionActivity> {
    }
}
