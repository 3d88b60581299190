/*
 * Subcomponent that performs member injection into PreviewImageActivity; its nested factory
 * creates the AndroidInjector from the given activity instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.preview.PreviewImageActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface PreviewImageActivitySubcomponent extends AndroidInjector<PreviewImageActivity> {
    @Subcomponent.Factory
    interface PreviewImageActivitySubcomponentFactory extends AndroidInjector.Factory<PreviewImageActivity> {
    }
}
