/* Stand-in for outside code: an Id service that keeps nothing; each new Id is a random UUID. */
package comet.osidimpl.id.no_persist;

import java.util.UUID;

import org.osid.shared.Id;

public class IdManager extends comet.osidimpl.StandInManager implements org.osid.id.IdManager {
    public Id createId() {
        return getId(UUID.randomUUID().toString());
    }

    public Id getId(String idString) {
        return () -> idString;
    }
}
