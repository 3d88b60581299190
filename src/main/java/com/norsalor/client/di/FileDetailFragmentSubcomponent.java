/*
 * Subcomponent that injects FileDetailFragment members; the nested AndroidInjector factory builds
 * the injector from the fragment passed to create.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.FileDetailFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDetailFragmentSubcomponent extends AndroidInjector<FileDetailFragment> {
    @Subcomponent.Factory
    interface FileDetailFragmentSubcomponentFactory extends AndroidInjector.Factory<FileDetailFragment> {
    }
}
