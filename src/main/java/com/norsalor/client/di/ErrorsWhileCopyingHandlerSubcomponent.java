/*
 * Dagger subcomponent that injects members of ErrorsWhileCopyingHandlerActivity; the nested
 * factory's create accepts that activity and returns an AndroidInjector bound to it.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.ErrorsWhileCopyingHandlerActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ErrorsWhileCopyingHandlerSubcomponent extends AndroidInjector<ErrorsWhileCopyingHandlerActivity> {
    @Subcomponent.Factory
    interface ErrorsWhileCopyingHandlerSubcomponentFactory extends AndroidInjector.Factory<ErrorsWhileCopyingHandlerActivity> {
    }
}
