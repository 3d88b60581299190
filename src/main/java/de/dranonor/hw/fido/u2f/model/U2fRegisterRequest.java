package de.dranonor.hw.fido.u2f.model;

import com.google.auto.value.AutoValue;

import java.util.List;

/** Structure representing a basic U2fRegisterRequest message */
@AutoValue
public abstract class U2fRegisterRequest extends U2fRequest {
    public abstract List<RegisterRequest> getRegisterRequests();

    public abstract List<RegisteredKey> getRegisteredKeys();

    /** The structure of the included RegisterRequest messages */
    @AutoValue
    public abstract static class RegisterRequest {
        public abstract String getVersion();

        public abstract String getChallenge();
    }
}
