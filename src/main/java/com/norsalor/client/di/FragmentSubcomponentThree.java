/*
 * Subcomponent that injects PreviewImageFragment; the nested FragmentSubcomponentThreeFactory
 * creates its AndroidInjector from a given fragment instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.preview.PreviewImageFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponentThree extends AndroidInjector<PreviewImageFragment> {
    @Subcomponent.Factory
    interface FragmentSubcomponentThreeFactory extends AndroidInjector.Factory<PreviewImageFragment> {
    }
}
