/*
 * Provides Core from the component's argument-free core method; each get calls it again, and no
 * result is kept here.
 */
package com.norsalor.client.di;

import com.norsalor.common.core.Core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrimaryCoreFactory implements Factory<Core> {
    private final AppComponent component;

    /**
     * Keeps only the component, since core needs no other dependency.
     */
    public PrimaryCoreFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public Core get() {
        return provideCore(component);
    }

    /**
     * A null from core becomes a NullPointerException carrying the message shown.
     */
    public static Core provideCore(AppComponent instance) {
        return (Core) Preconditions.checkNotNull(instance.core(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PrimaryCoreFactory create(AppComponent component) {
        return new PrimaryCoreFactory(component);
    }
}
