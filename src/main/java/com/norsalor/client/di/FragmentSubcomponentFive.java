/*
 * Subcomponent that injects PreviewTextFragment; the nested FragmentSubcomponentFiveFactory
 * creates its AndroidInjector from a given fragment instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.preview.PreviewTextFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FragmentSubcomponentFive extends AndroidInjector<PreviewTextFragment> {
    @Subcomponent.Factory
    interface FragmentSubcomponentFiveFactory extends AndroidInjector.Factory<PreviewTextFragment> {
    }
}
