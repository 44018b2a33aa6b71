/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public interface RepositoryIterator {
    boolean hasNextRepository() throws RepositoryException;

    Repository nextRepository() throws RepositoryException;
}
