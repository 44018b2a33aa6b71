/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class PartSearchType extends org.osid.shared.Type {
    public PartSearchType() {
        super("mit.edu", "search", "part");
    }
}
