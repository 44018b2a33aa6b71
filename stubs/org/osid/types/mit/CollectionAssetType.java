/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class CollectionAssetType extends org.osid.shared.Type {
    public CollectionAssetType() {
        super("mit.edu", "asset", "collection");
    }
}
