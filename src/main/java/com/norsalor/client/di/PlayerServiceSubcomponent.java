/*
 * Dagger subcomponent for PlayerService member injection; the nested factory creates the injector
 * from a service instance.
 */
package com.norsalor.client.di;

import com.norsalor.client.media.PlayerService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface PlayerServiceSubcomponent extends AndroidInjector<PlayerService> {
    @Subcomponent.Factory
    interface PlayerServiceSubcomponentFactory extends AndroidInjector.Factory<PlayerService> {
    }
}
