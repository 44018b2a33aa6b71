/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class FullTextSearchType extends org.osid.shared.Type {
    public FullTextSearchType() {
        super("mit.edu", "search", "fulltext");
    }
}
