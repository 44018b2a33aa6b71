/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public interface PartIterator {
    boolean hasNextPart() throws RepositoryException;

    Part nextPart() throws RepositoryException;
}
