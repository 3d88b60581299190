/*
 * Subcomponent for member injection into RichDocumentsWebView; the nested factory creates the
 * AndroidInjector from the instance it is given.
 */
package com.norsalor.client.di;

import com.brivivel.android.ui.activity.RichDocumentsWebView;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface RichDocumentsWebViewSubcomponent extends AndroidInjector<RichDocumentsWebView> {
    @Subcomponent.Factory
    interface RichDocumentsWebViewSubcomponentFactory extends AndroidInjector.Factory<RichDocumentsWebView> {
    }
}
