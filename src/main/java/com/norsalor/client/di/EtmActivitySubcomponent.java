/*
 * Subcomponent for injecting EtmActivity; the nested factory creates its AndroidInjector from the
 * activity instance it is given.
 */
package com.norsalor.client.di;

import com.norsalor.client.etm.EtmActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EtmActivitySubcomponent extends AndroidInjector<EtmActivity> {
    @Subcomponent.Factory
    interface EtmActivitySubcomponentFactory extends AndroidInjector.Factory<EtmActivity> {
    }
}
