package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/** Structure representing a U2F response: its type, payload and the id of the request it answers */
@AutoValue
public abstract class U2fResponse {
    public abstract String getType();

    public abstract ResponseData getResponseData();

    /**
     * Null when the response carries no request id.
     */
    @Nullable
    public abstract Long getRequestId();

    /** Payload of a response */
    public abstract static class ResponseData {
    }

    /** Error codes of the U2F API */
    public enum ErrorCode {
        OK, OTHER_ERROR, BAD_REQUEST, CONFIGURATION_UNSUPPORTED, DEVICE_INELIGIBLE, TIMEOUT
    }

    @AutoValue
    public abstract static class ErrorResponseData extends ResponseData {
        public abstract ErrorCode getErrorCode();

        /**
         * May be null even when the error code is not OK.
         */
        @Nullable
        public abstract String getErrorMessage();
    }

    @AutoValue
    public abstract static class RegisterResponseData extends ResponseData {
        public abstract String getVersion();

        /**
         * AutoValue compares array properties by content in equals, but returns the stored array
         * itself. Changing it changes this value.
         */
        public abstract byte[] getRegistrationData();

        public abstract byte[] getClientData();
    }

    @AutoValue
    public abstract static class SignResponseData extends ResponseData {
        public abstract byte[] getKeyHandle();

        public abstract byte[] getSignatureData();

        public abstract byte[] getClientData();
    }
}
