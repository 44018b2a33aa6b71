/* Stand-in for outside code: a type of the OSID 2.0 type library. */
package org.osid.types.mit;

public class AnnotationAssetType extends org.osid.shared.Type {
    public AnnotationAssetType() {
        super("mit.edu", "asset", "annotation");
    }
}
