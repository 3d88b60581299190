/*
 * Subcomponent that injects FileListFragment; the nested FragmentSubcomponentOneFactory creates
 * its AndroidInjector from a given fragment instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.FileListFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponentOne extends AndroidInjector<FileListFragment> {
    @Subcomponent.Factory
    interface FragmentSubcomponentOneFactory extends AndroidInjector.Factory<FileListFragment> {
    }
}
