/*
 * Subcomponent that injects PreviewMediaFragment; the nested FragmentSubcomponentFourFactory
 * creates its AndroidInjector from a given fragment instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.preview.PreviewMediaFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponentFour extends AndroidInjector<PreviewMediaFragment> {
    @Subcomponent.Factory
    interface FragmentSubcomponentFourFactory extends AndroidInjector.Factory<PreviewMediaFragment> {
    }
}
