/*
 * Dagger subcomponent that injects members of SyncedFoldersActivity; its nested factory creates
 * the injector from a given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.SyncedFoldersActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SyncedFoldersActivitySubcomponent extends AndroidInjector<SyncedFoldersActivity> {
    @Subcomponent.Factory
    interface SyncedFoldersActivitySubcomponentFactory extends AndroidInjector.Factory<SyncedFoldersActivity> {
    }
}
