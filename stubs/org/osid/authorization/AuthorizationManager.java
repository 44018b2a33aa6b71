/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.authorization;

import org.osid.shared.Id;

public interface AuthorizationManager extends org.osid.OsidManager {
    boolean isUserAuthorized(Id functionId, Id qualifierId) throws org.osid.OsidException;
}
