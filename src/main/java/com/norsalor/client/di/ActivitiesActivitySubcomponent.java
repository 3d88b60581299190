/*
 * Subcomponent that injects the fields of ActivitiesActivity, with a nested factory whose create
 * receives the activity and yields its AndroidInjector.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activities.ActivitiesActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ActivitiesActivitySubcomponent extends AndroidInjector<ActivitiesActivity> {
    @Subcomponent.Factory
    interface ActivitiesActivitySubcomponentFactory extends AndroidInjector.Factory<ActivitiesActivity> {
    }
}
