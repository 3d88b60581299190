/*
 * Subcomponent that injects LogsActivity; the nested factory builds its AndroidInjector from the
 * activity instance given.
 */
package com.norsalor.client.di;

import com.norsalor.client.logger.ui.LogsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface LogsActivitySubcomponent extends AndroidInjector<LogsActivity> {
    @Subcomponent.Factory
    interface LogsActivitySubcomponentFactory extends AndroidInjector.Factory<LogsActivity> {
    }
}
