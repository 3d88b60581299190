/*
 * Subcomponent that injects ShareActivity members; the nested factory creates the injector from a
 * given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.ShareActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ShareActivitySubcomponent extends AndroidInjector<ShareActivity> {
    @Subcomponent.Factory
    interface ShareActivitySubcomponentFactory extends AndroidInjector.Factory<ShareActivity> {
    }
}
