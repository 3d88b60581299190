/*
 * Static helper only: builds a StorageManager from a Context and an AccountProvider through the
 * component's storageManager method, throwing NullPointerException if that method returns null.
 */
package com.norsalor.client.di;

import android.content.Context;

import com.norsalor.common.account.AccountProvider;
import com.brivivel.android.datamodel.StorageManager;

import dagger.internal.Preconditions;

public final class StorageManagerFactory {
    public static StorageManager provideStorageManager(AppComponent instance, Context context, AccountProvider api) {
        return (StorageManager) Preconditions.checkNotNull(instance.storageManager(context, api), "Cannot return null from a non-@Nullable @Provides method");
    }
}
