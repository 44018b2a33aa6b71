/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.shared;

public interface TypeIterator {
    boolean hasNextType() throws SharedException;

    Type nextType() throws SharedException;
}
