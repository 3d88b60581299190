/*
 * Gives a single client flag string to whatever calls it.
 */
package org.jivesoftware.smack;

public interface ClientFlagProvider {
    String getClientFlag();
}
