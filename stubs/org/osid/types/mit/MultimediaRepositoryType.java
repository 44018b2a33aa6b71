/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class MultimediaRepositoryType extends org.osid.shared.Type {
    public MultimediaRepositoryType() {
        super("mit.edu", "repository", "multimedia");
    }
}
