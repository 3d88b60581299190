/*
 * Carries a signing reply made of key handle, signature and client data bytes. Construction
 * refuses any null array, and equality and hashing use array contents, so two replies built from
 * separate arrays with the same bytes are equal and share a hash code.
 */
package de.dranonor.hw.fido.u2f.model;

import de.dranonor.hw.fido.u2f.model.U2fResponse.SignResponseData;

import java.util.Arrays;

@SuppressWarnings("AutoValue")
final class AutoValue_SignResponseData extends SignResponseData {

  private final byte[] keyHandle;

  private final byte[] signatureData;

  private final byte[] clientData;

  AutoValue_SignResponseData(
      byte[] keyHandle,
      byte[] signatureData,
      byte[] clientData) {
    // Checks run in field order, so with several nulls the message names keyHandle first.
    if (keyHandle == null) {
      throw new NullPointerException("Null keyHandle");
    }
    this.keyHandle = keyHandle;
    if (signatureData == null) {
      throw new NullPointerException("Null signatureData");
    }
    this.signatureData = signatureData;
    if (clientData == null) {
      throw new NullPointerException("Null clientData");
    }
    // None of the arrays is copied; the getters return the caller's original arrays.
    this.clientData = clientData;
  }

  @Override
  public byte[] getClientData() {
    return clientData;
  }

  @Override
  public byte[] getKeyHandle() {
    return keyHandle;
  }

  @Override
  public byte[] getSignatureData() {
    return signatureData;
  }

  @Override
  public String toString() {
    return "SignResponseData{"
        + "keyHandle=" + Arrays.toString(keyHandle) + ", "
        + "signatureData=" + Arrays.toString(signatureData) + ", "
        + "clientData=" + Arrays.toString(clientData)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SignResponseData) {
      SignResponseData that = (SignResponseData) o;
      // All three arrays must match, and the first mismatch short-circuits the rest; arrays from
      // another SignResponseData subclass are fetched through its getters.
      return (Arrays.equals(this.keyHandle, (that instanceof AutoValue_SignResponseData) ? ((AutoValue_SignResponseData) that).keyHandle : that.getKeyHandle()))
           && (Arrays.equals(this.signatureData, (that instanceof AutoValue_SignResponseData) ? ((AutoValue_SignResponseData) that).signatureData : that.getSignatureData()))
           && (Arrays.equals(this.clientData, (that instanceof AutoValue_SignResponseData) ? ((AutoValue_SignResponseData) that).clientData : that.getClientData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Key handle is mixed in first, then signature, then client data.
    h$ ^= Arrays.hashCode(keyHandle);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(signatureData);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(clientData);
    return h$;
  }

}
