/*
 * Dagger subcomponent that injects members of ReceiveExternalFilesActivity; the nested factory's
 * create accepts that activity and returns an AndroidInjector bound to it.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.ReceiveExternalFilesActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ReceiveExternalFilesActivitySubcomponent extends AndroidInjector<ReceiveExternalFilesActivity> {
    @Subcomponent.Factory
    interface ReceiveExternalFilesActivitySubcomponentFactory extends AndroidInjector.Factory<ReceiveExternalFilesActivity> {
    }
}
