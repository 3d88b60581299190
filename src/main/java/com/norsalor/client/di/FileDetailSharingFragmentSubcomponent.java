/*
 * Dagger subcomponent that injects FileDetailSharingFragment; the nested factory's create receives
 * the fragment and returns the injector that fills its members.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.FileDetailSharingFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDetailSharingFragmentSubcomponent extends AndroidInjector<FileDetailSharingFragment> {
    @Subcomponent.Factory
    interface FileDetailSharingFragmentSubcomponentFactory extends AndroidInjector.Factory<FileDetailSharingFragment> {
    }
}
