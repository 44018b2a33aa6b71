/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class KeywordSearchType extends org.osid.shared.Type {
    public KeywordSearchType() {
        super("mit.edu", "search", "keyword");
    }
}
