/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public interface PartStructureIterator {
    boolean hasNextPartStructure() throws RepositoryException;

    PartStructure nextPartStructure() throws RepositoryException;
}
