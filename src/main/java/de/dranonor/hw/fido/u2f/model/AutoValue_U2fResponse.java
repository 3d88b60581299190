/*
 * Wraps a response: a required type string, a required response payload and an optional request
 * id. Equality and hashing combine all three, and the payload's own equals and hashCode decide
 * whether two payloads match.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.Nullable;

@SuppressWarnings("AutoValue")
final class AutoValue_U2fResponse extends U2fResponse {

  private final String type;

  private final ResponseData responseData;

  private final @Nullable Long requestId;

  AutoValue_U2fResponse(
      String type,
      ResponseData responseData,
      @Nullable Long requestId) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (responseData == null) {
      throw new NullPointerException("Null responseData");
    }
    this.responseData = responseData;
    // Only the request id may be null; a null type or payload fails construction before this
    // point.
    this.requestId = requestId;
  }

  @Override
  public @Nullable Long getRequestId() {
    return requestId;
  }

  @Override
  public ResponseData getResponseData() {
    return responseData;
  }

  @Override
  public String toString() {
    return "U2fResponse{"
        + "type=" + type + ", "
        + "responseData=" + responseData + ", "
        + "requestId=" + requestId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof U2fResponse) {
      U2fResponse that = (U2fResponse) o;
      return (this.type.equals(that.getType()))
           && (this.responseData.equals(that.getResponseData()))
           && ((this.requestId == null) ? (that.getRequestId() == null) : this.requestId.equals(that.getRequestId()));
    }
    return false;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= responseData.hashCode();
    h$ *= 1000003;
    // A missing request id contributes 0.
    h$ ^= (requestId == null) ? 0 : requestId.hashCode();
    return h$;
  }

}
