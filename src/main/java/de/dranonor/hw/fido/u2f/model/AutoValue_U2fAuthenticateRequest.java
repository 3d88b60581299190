/*
 * Holds an authenticate request: the common type, optional request id, app id and timeout, plus a
 * required challenge and list of registered keys. The constructor rejects null for type, challenge
 * and the key list but lets the three optional fields be null. Equality and hashing cover all six
 * fields, treating two nulls in an optional field as equal.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("AutoValue")
final class AutoValue_U2fAuthenticateRequest extends U2fAuthenticateRequest {

  private final String type;

  private final @Nullable Long requestId;

  private final @Nullable String appId;

  private final @Nullable Long timeoutSeconds;

  private final String challenge;

  private final List<RegisteredKey> registeredKeys;

  AutoValue_U2fAuthenticateRequest(
      String type,
      @Nullable Long requestId,
      @Nullable String appId,
      @Nullable Long timeoutSeconds,
      String challenge,
      List<RegisteredKey> registeredKeys) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    // These three may be null; every later method handles that case.
    this.requestId = requestId;
    this.appId = appId;
    this.timeoutSeconds = timeoutSeconds;
    if (challenge == null) {
      throw new NullPointerException("Null challenge");
    }
    this.challenge = challenge;
    if (registeredKeys == null) {
      throw new NullPointerException("Null registeredKeys");
    }
    // The list is stored as given, not copied.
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
  public String getChallenge() {
    return challenge;
  }

  @Override
  public List<RegisteredKey> getRegisteredKeys() {
    return registeredKeys;
  }

  @Override
  public String toString() {
    return "U2fAuthenticateRequest{"
        + "type=" + type + ", "
        + "requestId=" + requestId + ", "
        + "appId=" + appId + ", "
        + "timeoutSeconds=" + timeoutSeconds + ", "
        + "challenge=" + challenge + ", "
        + "registeredKeys=" + registeredKeys
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof U2fAuthenticateRequest) {
      U2fAuthenticateRequest that = (U2fAuthenticateRequest) o;
      return (this.type.equals(that.getType()))
           && ((this.requestId == null) ? (that.getRequestId() == null) : this.requestId.equals(that.getRequestId()))
           && ((this.appId == null) ? (that.getAppId() == null) : this.appId.equals(that.getAppId()))
           && ((this.timeoutSeconds == null) ? (that.getTimeoutSeconds() == null) : this.timeoutSeconds.equals(that.getTimeoutSeconds()))
           && (this.challenge.equals(that.getChallenge()))
           && (this.registeredKeys.equals(that.getRegisteredKeys()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    // Every absent optional field contributes 0 before the next multiply.
    h$ ^= (requestId == null) ? 0 : requestId.hashCode();
    h$ *= 1000003;
    h$ ^= (appId == null) ? 0 : appId.hashCode();
    h$ *= 1000003;
    h$ ^= (timeoutSeconds == null) ? 0 : timeoutSeconds.hashCode();
    h$ *= 1000003;
    h$ ^= challenge.hashCode();
    h$ *= 1000003;
    h$ ^= registeredKeys.hashCode();
    return h$;
  }

}
