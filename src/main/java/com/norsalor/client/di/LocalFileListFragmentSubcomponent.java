/*
 * Dagger subcomponent for member injection into LocalFileListFragment; its nested factory turns a
 * fragment instance into the matching AndroidInjector.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.LocalFileListFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface LocalFileListFragmentSubcomponent extends AndroidInjector<LocalFileListFragment> {
    @Subcomponent.Factory
    interface LocalFileListFragmentSubcomponentFactory extends AndroidInjector.Factory<LocalFileListFragment> {
    }
}
