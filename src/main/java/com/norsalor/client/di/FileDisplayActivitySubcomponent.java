/*
 * Subcomponent for member injection into FileDisplayActivity, whose nested factory creates an
 * AndroidInjector from the activity instance it is given.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.FileDisplayActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDisplayActivitySubcomponent extends AndroidInjector<FileDisplayActivity> {
    @Subcomponent.Factory
    interface FileDisplayActivitySubcomponentFactory extends AndroidInjector.Factory<FileDisplayActivity> {
    }
}
