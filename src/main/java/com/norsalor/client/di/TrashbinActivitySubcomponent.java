/*
 * Subcomponent for TrashbinActivity member injection; the nested factory builds the
 * AndroidInjector from the activity passed in.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.trashbin.TrashbinActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TrashbinActivitySubcomponent extends AndroidInjector<TrashbinActivity> {
    @Subcomponent.Factory
    interface TrashbinActivitySubcomponentFactory extends AndroidInjector.Factory<TrashbinActivity> {
    }
}
