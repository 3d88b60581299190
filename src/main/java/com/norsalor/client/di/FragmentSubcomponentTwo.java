/*
 * Subcomponent that injects ExtendedListFragment; the nested FragmentSubcomponentTwoFactory
 * creates its AndroidInjector from a given fragment instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.ExtendedListFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponentTwo extends AndroidInjector<ExtendedListFragment> {
    @Subcomponent.Factory
    interface FragmentSubcomponentTwoFactory extends AndroidInjector.Factory<ExtendedListFragment> {
    }
}
