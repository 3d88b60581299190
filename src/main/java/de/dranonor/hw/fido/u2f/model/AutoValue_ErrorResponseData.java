/*
 * Holds an error code and optional message as a value object: equal contents give equal objects
 * and equal hash codes, and the code can never be null.
 */
package de.dranonor.hw.fido.u2f.model;

import androidx.annotation.Nullable;

import de.dranonor.hw.fido.u2f.model.U2fResponse.ErrorCode;
import de.dranonor.hw.fido.u2f.model.U2fResponse.ErrorResponseData;

@SuppressWarnings("AutoValue")
final class AutoValue_ErrorResponseData extends ErrorResponseData {

  private final ErrorCode errorCode;

  private final @Nullable String errorMessage;

  AutoValue_ErrorResponseData(
      ErrorCode errorCode,
      @Nullable String errorMessage) {
    // Rejects a null code at construction, so equals and hashCode can call methods on it without
    // checks; the message may stay null.
    if (errorCode == null) {
      throw new NullPointerException("Null errorCode");
    }
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }

  @Override
  public @Nullable String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public String toString() {
    return "ErrorResponseData{"
        + "errorCode=" + errorCode + ", "
        + "errorMessage=" + errorMessage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ErrorResponseData) {
      ErrorResponseData that = (ErrorResponseData) o;
      // The message comparison is null-safe: two null messages match, a null and a non-null do
      // not.
      return (this.errorCode.equals(that.getErrorCode()))
           && ((this.errorMessage == null) ? (that.getErrorMessage() == null) : this.errorMessage.equals(that.getErrorMessage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= errorCode.hashCode();
    h$ *= 1000003;
    // A null message contributes 0.
    h$ ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
    return h$;
  }

}
