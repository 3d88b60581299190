/*
 * Subcomponent that performs member injection into PreviewVideoActivity; its nested factory
 * creates the AndroidInjector from the given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.preview.PreviewVideoActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface PreviewVideoActivitySubcomponent extends AndroidInjector<PreviewVideoActivity> {
    @Subcomponent.Factory
    interface PreviewVideoActivitySubcomponentFactory extends AndroidInjector.Factory<PreviewVideoActivity> {
    }
}
