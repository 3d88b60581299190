/*
 * Two constants with no fields or behavior attached.
 */
package app.vcard.model;

public enum VCardVersion {
    OLD,
    NEW;
}
