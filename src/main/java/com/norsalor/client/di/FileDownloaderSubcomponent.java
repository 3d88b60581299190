/*
 * Dagger subcomponent that injects members of FileDownloader; its nested factory builds the
 * injector from the FileDownloader instance passed in.
 */
package com.norsalor.client.di;

import com.brivivel.android.files.services.FileDownloader;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDownloaderSubcomponent extends AndroidInjector<FileDownloader> {
    @Subcomponent.Factory
    interface FileDownloaderSubcomponentFactory extends AndroidInjector.Factory<FileDownloader> {
    }
}
