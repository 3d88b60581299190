/*
 * Dagger subcomponent for FileUploader member injection; the nested factory returns an injector
 * for the instance passed to it.
 */
package com.norsalor.client.di;

import com.brivivel.android.files.services.FileUploader;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileUploaderSubcomponent extends AndroidInjector<FileUploader> {
    @Subcomponent.Factory
    interface FileUploaderSubcomponentFactory extends AndroidInjector.Factory<FileUploader> {
    }
}
