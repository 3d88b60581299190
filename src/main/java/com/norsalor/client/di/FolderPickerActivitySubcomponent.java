/*
 * Dagger subcomponent that injects members of FolderPickerActivity; its nested factory creates the
 * matching AndroidInjector from a given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.FolderPickerActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FolderPickerActivitySubcomponent extends AndroidInjector<FolderPickerActivity> {
    @Subcomponent.Factory
    interface FolderPickerActivitySubcomponentFactory extends AndroidInjector.Factory<FolderPickerActivity> {
    }
}
