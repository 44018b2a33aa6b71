/* Stand-in for outside code: an open authorization service that authorizes every call. */
package comet.osidimpl.authorization.open2;

import org.osid.shared.Id;

public class AuthorizationManager extends comet.osidimpl.StandInManager
        implements org.osid.authorization.AuthorizationManager {
    public boolean isUserAuthorized(Id functionId, Id qualifierId) {
        return true;
    }
}
