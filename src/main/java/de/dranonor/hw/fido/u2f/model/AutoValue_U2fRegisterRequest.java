/*
 * Holds a register request: the common type, optional request id, app id and timeout, a required
 * list of register entries and a required list of already registered keys. The constructor throws
 * NullPointerException for a null type or either list, checked in that order. Equality and hashing
 * cover all six fields and accept any U2fRegisterRequest implementation on the other side, reading
 * it through getters.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("AutoValue")
final class AutoValue_U2fRegisterRequest extends U2fRegisterRequest {

  private final String type;

  private final @Nullable Long requestId;

  private final @Nullable String appId;

  private final @Nullable Long timeoutSeconds;

  private final List<RegisterRequest> registerRequests;

  private final List<RegisteredKey> registeredKeys;

  AutoValue_U2fRegisterRequest(
      String type,
      @Nullable Long requestId,
      @Nullable String appId,
      @Nullable Long timeoutSeconds,
      List<RegisterRequest> registerRequests,
      List<RegisteredKey> registeredKeys) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    // The three optional fields accept null without complaint.
    this.requestId = requestId;
    this.appId = appId;
    this.timeoutSeconds = timeoutSeconds;
    if (registerRequests == null) {
      throw new NullPointerException("Null registerRequests");
    }
    // Both lists are stored by reference, so changes made to them afterwards also change equals
    // and hashCode results.
    this.registerRequests = registerRequests;
    if (registeredKeys == null) {
      throw new NullPointerException("Null registeredKeys");
    }
    this.registeredKeys = registeredKeys;
  }

  @Override
  public @Nullable String getAppId() {
    return appId;
  }

  @Override
  public @Nullable Long getRequestId() {
    return requestId;
  }

  @Override
  public @Nullable Long getTimeoutSeconds() {
    return timeoutSeconds;
  }

  @Override
  public @NonNull String getType() {
    return type;
  }

  @Override
  public List<RegisterRequest> getRegisterRequests() {
    return registerRequests;
  }

  @Override
  public List<RegisteredKey> getRegisteredKeys() {
    return registeredKeys;
  }

  @Override
  public String toString() {
    return "U2fRegisterRequest{"
        + "type=" + type + ", "
        + "requestId=" + requestId + ", "
        + "appId=" + appId + ", "
        + "timeoutSeconds=" + timeoutSeconds + ", "
        + "registerRequests=" + registerRequests + ", "
        + "registeredKeys=" + registeredKeys
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof U2fRegisterRequest) {
      U2fRegisterRequest that = (U2fRegisterRequest) o;
      // Type is compared first with String.equals; a mismatch ends the check before any list is
      // walked.
      return (this.type.equals(that.getType()))
           && ((this.requestId == null) ? (that.getRequestId() == null) : this.requestId.equals(that.getRequestId()))
           && ((this.appId == null) ? (that.getAppId() == null) : this.appId.equals(that.getAppId()))
           && ((this.timeoutSeconds == null) ? (that.getTimeoutSeconds() == null) : this.timeoutSeconds.equals(that.getTimeoutSeconds()))
           && (this.registerRequests.equals(that.getRegisterRequests()))
           && (this.registeredKeys.equals(that.getRegisteredKeys()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Worked example: with only type set and both lists empty, each absent field XORs in 0 and
    // each empty list hashes to 1 under List.hashCode.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (requestId == null) ? 0 : requestId.hashCode();
    h$ *= 1000003;
    h$ ^= (appId == null) ? 0 : appId.hashCode();
    h$ *= 1000003;
    h$ ^= (timeoutSeconds == null) ? 0 : timeoutSeconds.hashCode();
    h$ *= 1000003;
    h$ ^= registerRequests.hashCode();
    h$ *= 1000003;
    h$ ^= registeredKeys.hashCode();
    return h$;
  }

}
