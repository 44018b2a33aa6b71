/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.logging;

import java.io.Serializable;

import org.osid.shared.Type;

public interface WritableLog {
    void appendLog(Serializable entry) throws org.osid.OsidException;

    void assignFormatType(Type formatType) throws org.osid.OsidException;

    void assignPriorityType(Type priorityType) throws org.osid.OsidException;
}
