/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public class RepositoryException extends org.osid.OsidException {
    public RepositoryException(String message) {
        super(message);
    }
}
