/*
 * Subcomponent that injects FilePickerActivity; the nested AndroidInjector factory creates the
 * injector for a given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.FilePickerActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FilePickerActivitySubcomponent extends AndroidInjector<FilePickerActivity> {
    @Subcomponent.Factory
    interface FilePickerActivitySubcomponentFactory extends AndroidInjector.Factory<FilePickerActivity> {
    }
}
