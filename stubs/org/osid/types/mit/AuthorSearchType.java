/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class AuthorSearchType extends org.osid.shared.Type {
    public AuthorSearchType() {
        super("mit.edu", "search", "author");
    }
}
