/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.id;

import org.osid.shared.Id;

public interface IdManager extends org.osid.OsidManager {
    Id createId() throws org.osid.OsidException;

    Id getId(String idString) throws org.osid.OsidException;
}
