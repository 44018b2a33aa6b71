/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import org.osid.shared.Id;
import org.osid.shared.Type;

public interface RecordStructure {
    Id getId() throws RepositoryException;

    String getDisplayName() throws RepositoryException;

    void updateDisplayName(String displayName) throws RepositoryException;

    String getDescription() throws RepositoryException;

    String getFormat() throws RepositoryException;

    String getSchema() throws RepositoryException;

    Type getType() throws RepositoryException;

    PartStructureIterator getPartStructures() throws RepositoryException;

    boolean isRepeatable() throws RepositoryException;

    boolean validateRecord(Record record) throws RepositoryException;
}
