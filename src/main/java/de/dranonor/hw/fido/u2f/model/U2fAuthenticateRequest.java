/*
 * Adds a challenge string and a registered key list to the common request fields.
 */
package de.dranonor.hw.fido.u2f.model;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class U2fAuthenticateRequest extends U2fRequest {
    public abstract String getChallenge();

    public abstract List<RegisteredKey> getRegisteredKeys();
}
