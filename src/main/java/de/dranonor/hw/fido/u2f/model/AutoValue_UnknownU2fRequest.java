/*
 * Holds a request carrying only the common fields: required type, optional request id, app id and
 * timeout. The constructor rejects only a null type. Equality accepts any UnknownU2fRequest on the
 * other side and compares each field through its getters, treating two nulls as a match; hashing
 * folds the same four fields in the same order.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.dranonor.hw.fido.u2f.model.U2fRequest.UnknownU2fRequest;

@SuppressWarnings("AutoValue")
final class AutoValue_UnknownU2fRequest extends UnknownU2fRequest {

  private final String type;

  private final @Nullable Long requestId;

  private final @Nullable String appId;

  private final @Nullable Long timeoutSeconds;

  AutoValue_UnknownU2fRequest(
      String type,
      @Nullable Long requestId,
      @Nullable String appId,
      @Nullable Long timeoutSeconds) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    // These three are stored unchecked and may be null.
    this.requestId = requestId;
    this.appId = appId;
    this.timeoutSeconds = timeoutSeconds;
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
  public String toString() {
    return "UnknownU2fRequest{"
        + "type=" + type + ", "
        + "requestId=" + requestId + ", "
        + "appId=" + appId + ", "
        + "timeoutSeconds=" + timeoutSeconds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only UnknownU2fRequest instances qualify, so an authenticate or register request with the
    // same four common values is never equal to this one.
    if (o instanceof UnknownU2fRequest) {
      UnknownU2fRequest that = (UnknownU2fRequest) o;
      return (this.type.equals(that.getType()))
           && ((this.requestId == null) ? (that.getRequestId() == null) : this.requestId.equals(that.getRequestId()))
           && ((this.appId == null) ? (that.getAppId() == null) : this.appId.equals(that.getAppId()))
           && ((this.timeoutSeconds == null) ? (that.getTimeoutSeconds() == null) : this.timeoutSeconds.equals(that.getTimeoutSeconds()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    // Worked example: with all three optional fields null, each XOR adds 0 and the result is
    // 1000003 ^ type.hashCode() multiplied by 1000003 three more times.
    h$ ^= (requestId == null) ? 0 : requestId.hashCode();
    h$ *= 1000003;
    h$ ^= (appId == null) ? 0 : appId.hashCode();
    h$ *= 1000003;
    h$ ^= (timeoutSeconds == null) ? 0 : timeoutSeconds.hashCode();
    return h$;
  }

}
