/*
 * Carries a registration reply (a version string plus registration and client data bytes) as a
 * value whose equality and hash follow array contents rather than array identity. All three parts
 * must be non-null.
 */
package de.dranonor.hw.fido.u2f.model;

import de.dranonor.hw.fido.u2f.model.U2fResponse.RegisterResponseData;

import java.util.Arrays;

@SuppressWarnings("AutoValue")
final class AutoValue_RegisterResponseData extends RegisterResponseData {

  private final String version;

  private final byte[] registrationData;

  private final byte[] clientData;

  AutoValue_RegisterResponseData(
      String version,
      byte[] registrationData,
      byte[] clientData) {
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
    if (registrationData == null) {
      throw new NullPointerException("Null registrationData");
    }
    // The arrays are kept by reference as passed, and the getters hand back those same arrays.
    this.registrationData = registrationData;
    if (clientData == null) {
      throw new NullPointerException("Null clientData");
    }
    this.clientData = clientData;
  }

  @Override
  public byte[] getClientData() {
    return clientData;
  }

  @Override
  public byte[] getRegistrationData() {
    return registrationData;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "RegisterResponseData{"
        + "version=" + version + ", "
        + "registrationData=" + Arrays.toString(registrationData) + ", "
        + "clientData=" + Arrays.toString(clientData)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegisterResponseData) {
      RegisterResponseData that = (RegisterResponseData) o;
      return (this.version.equals(that.getVersion()))
           && (Arrays.equals(this.registrationData, (that instanceof AutoValue_RegisterResponseData) ? ((AutoValue_RegisterResponseData) that).registrationData : that.getRegistrationData()))
           && (Arrays.equals(this.clientData, (that instanceof AutoValue_RegisterResponseData) ? ((AutoValue_RegisterResponseData) that).clientData : that.getClientData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    // Each step multiplies by 1000003 then XORs in the next part, so field order matters for the
    // result.
    h$ ^= Arrays.hashCode(registrationData);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(clientData);
    return h$;
  }

}
