/*
 * Subcomponent that injects UploadListActivity; the nested factory's create takes the activity and
 * returns its AndroidInjector.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.UploadListActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface UploadListActivitySubcomponent extends AndroidInjector<UploadListActivity> {
    @Subcomponent.Factory
    interface UploadListActivitySubcomponentFactory extends AndroidInjector.Factory<UploadListActivity> {
    }
}
