/*
 * Dagger subcomponent for member injection into FileDetailActivitiesFragment; its nested factory
 * takes the fragment instance and returns an AndroidInjector for that fragment.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.fragment.FileDetailActivitiesFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDetailActivitiesFragmentSubcomponent extends AndroidInjector<FileDetailActivitiesFragment> {
    @Subcomponent.Factory
    interface FileDetailActivitiesFragmentSubcomponentFactory extends AndroidInjector.Factory<FileDetailActivitiesFragment> {
    }
}
