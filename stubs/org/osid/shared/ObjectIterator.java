/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.shared;

import java.io.Serializable;

public interface ObjectIterator {
    boolean hasNextObject() throws SharedException;

    Serializable nextObject() throws SharedException;
}
