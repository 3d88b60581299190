/*
 * Static helper only: gets an AudioManager for a Context from the component's audioManager method,
 * throwing NullPointerException on a null result.
 */
package com.norsalor.client.di;

import android.content.Context;
import android.media.AudioManager;

import dagger.internal.Preconditions;

public final class AudioManagerFactory {
    public static AudioManager provideAudioManager(AppComponent instance, Context context) {
        return (AudioManager) Preconditions.checkNotNull(instance.audioManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
