/*
 * Dagger subcomponent that fills the injectable members of ExternalSiteWebView; its nested factory
 * creates the injector from a given instance.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.ExternalSiteWebView;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ExternalSiteWebViewSubcomponent extends AndroidInjector<ExternalSiteWebView> {
    @Subcomponent.Factory
    interface ExternalSiteWebViewSubcomponentFactory extends AndroidInjector.Factory<ExternalSiteWebView> {
    }
}
