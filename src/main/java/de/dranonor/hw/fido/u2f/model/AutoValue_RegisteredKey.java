/*
 * Wraps a single key handle byte array as a value compared by content, so two instances with equal
 * bytes are equal.
 */
package de.dranonor.hw.fido.u2f.model;

import de.dranonor.hw.fido.u2f.model.U2fRequest.RegisteredKey;

import java.util.Arrays;

@SuppressWarnings("AutoValue")
final class AutoValue_RegisteredKey extends RegisteredKey {

  private final byte[] keyHandle;

  AutoValue_RegisteredKey(
      byte[] keyHandle) {
    if (keyHandle == null) {
      throw new NullPointerException("Null keyHandle");
    }
    this.keyHandle = keyHandle;
  }

  @Override
  public byte[] getKeyHandle() {
    return keyHandle;
  }

  @Override
  public String toString() {
    return "RegisteredKey{"
        + "keyHandle=" + Arrays.toString(keyHandle)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegisteredKey) {
      RegisteredKey that = (RegisteredKey) o;
      // Arrays.equals matches on length and every byte.
      return (Arrays.equals(this.keyHandle, (that instanceof AutoValue_RegisteredKey) ? ((AutoValue_RegisteredKey) that).keyHandle : that.getKeyHandle()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Worked example: an empty handle hashes to 1 under Arrays.hashCode, giving 1000003 ^ 1 =
    // 1000002; a one-byte handle holding 5 hashes to 36, giving 1000039.
    h$ ^= Arrays.hashCode(keyHandle);
    return h$;
  }

}
