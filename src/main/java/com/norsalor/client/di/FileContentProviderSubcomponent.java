/*
 * Injects members into FileContentProvider through a Dagger subcomponent; the nested factory
 * receives the provider instance and returns its AndroidInjector.
 */
package com.norsalor.client.di;

import com.brivivel.android.providers.FileContentProvider;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileContentProviderSubcomponent extends AndroidInjector<FileContentProvider> {
    @Subcomponent.Factory
    interface FileContentProviderSubcomponentFactory extends AndroidInjector.Factory<FileContentProvider> {
    }
}
