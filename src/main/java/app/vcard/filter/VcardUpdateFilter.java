/*
 * Matches packets that carry an "x" extension in the vcard-temp:x:update namespace.
 */
package app.vcard.filter;

import org.jivesoftware.smack.filter.PacketExtensionFilter;

public class VcardUpdateFilter extends PacketExtensionFilter {

    public VcardUpdateFilter() {
        super("x", "vcard-temp:x:update");
    }

}
