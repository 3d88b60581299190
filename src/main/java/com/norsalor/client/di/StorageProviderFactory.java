/*
 * Provides Storage from the component's storage method, which takes no arguments; each get calls
 * it again, with no caching.
 */
package com.norsalor.client.di;

import com.norsalor.common.storage.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageProviderFactory implements Factory<Storage> {
    private final AppComponent component;

    public StorageProviderFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public Storage get() {
        return provideStorage(component);
    }

    /**
     * A null from storage is turned into a NullPointerException with the message shown, so no null
     * Storage is handed out.
     */
    public static Storage provideStorage(AppComponent instance) {
        return (Storage) Preconditions.checkNotNull(instance.storage(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StorageProviderFactory create(AppComponent component) {
        return new StorageProviderFactory(component);
    }
}
