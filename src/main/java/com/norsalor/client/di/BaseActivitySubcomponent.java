/*
 * Dagger subcomponent for BaseActivity member injection, built for a given activity by the nested
 * AndroidInjector factory.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.BaseActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface BaseActivitySubcomponent extends AndroidInjector<BaseActivity> {
    @Subcomponent.Factory
    interface BaseActivitySubcomponentFactory extends AndroidInjector.Factory<BaseActivity> {
    }
}
