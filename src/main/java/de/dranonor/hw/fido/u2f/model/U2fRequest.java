/*
 * Declares the fields every request shares: optional app id, request id and timeout, plus a
 * required type.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

public abstract class U2fRequest {
    @Nullable
    public abstract String getAppId();

    @Nullable
    public abstract Long getRequestId();

    @Nullable
    public abstract Long getTimeoutSeconds();

    @NonNull
    public abstract String getType();

    /** Structure representing the basic attributes of a RegisteredKey */
    @AutoValue
    public abstract static class RegisteredKey {
        public abstract byte[] getKeyHandle();
    }

    /**
     * Adds nothing, so an instance carries only the four shared fields.
     */
    @AutoValue
    abstract static class UnknownU2fRequest extends U2fRequest {
    }
}
