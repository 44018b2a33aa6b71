/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public interface RecordIterator {
    boolean hasNextRecord() throws RepositoryException;

    Record nextRecord() throws RepositoryException;
}
