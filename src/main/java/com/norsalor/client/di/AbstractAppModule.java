/*
 * Empty Dagger module: it declares no bindings, includes or subcomponents.
 */
package com.norsalor.client.di;

import dagger.Module;

@Module
abstract class AbstractAppModule {
}
