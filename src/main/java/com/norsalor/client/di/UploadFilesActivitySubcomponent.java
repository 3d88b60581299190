/*
 * Dagger subcomponent that injects members of UploadFilesActivity; its nested factory creates the
 * injector from a given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.UploadFilesActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface UploadFilesActivitySubcomponent extends AndroidInjector<UploadFilesActivity> {
    @Subcomponent.Factory
    interface UploadFilesActivitySubcomponentFactory extends AndroidInjector.Factory<UploadFilesActivity> {
    }
}
