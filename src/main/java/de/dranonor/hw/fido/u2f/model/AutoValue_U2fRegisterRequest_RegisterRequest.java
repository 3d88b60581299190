/*
 * Holds one register entry, a version string and a challenge string, both required and compared by
 * content.
 */
package de.dranonor.hw.fido.u2f.model;

import de.dranonor.hw.fido.u2f.model.U2fRegisterRequest.RegisterRequest;

@SuppressWarnings("AutoValue")
final class AutoValue_U2fRegisterRequest_RegisterRequest extends RegisterRequest {

  private final String version;

  private final String challenge;

  AutoValue_U2fRegisterRequest_RegisterRequest(
      String version,
      String challenge) {
    // Version is checked before challenge, so with both null the message names version.
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
    if (challenge == null) {
      throw new NullPointerException("Null challenge");
    }
    this.challenge = challenge;
  }

  @Override
  public String getChallenge() {
    return challenge;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "RegisterRequest{"
        + "version=" + version + ", "
        + "challenge=" + challenge
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any RegisterRequest subtype can be equal, not only this class.
    if (o instanceof RegisterRequest) {
      RegisterRequest that = (RegisterRequest) o;
      // Both strings must match exactly; String.equals is case-sensitive.
      return (this.version.equals(that.getVersion()))
           && (this.challenge.equals(that.getChallenge()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Hash starts at 1, then for each field multiplies by 1000003 and XORs in that string's hash.
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= challenge.hashCode();
    return h$;
  }

}
