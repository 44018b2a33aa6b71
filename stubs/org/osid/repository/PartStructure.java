/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import org.osid.shared.Id;
import org.osid.shared.Type;

public interface PartStructure {
    Id getId() throws RepositoryException;

    String getDisplayName() throws RepositoryException;

    void updateDisplayName(String displayName) throws RepositoryException;

    String getDescription() throws RepositoryException;

    Type getType() throws RepositoryException;

    PartStructureIterator getPartStructures() throws RepositoryException;

    RecordStructure getRecordStructure() throws RepositoryException;

    boolean isMandatory() throws RepositoryException;

    boolean isPopulatedByRepository() throws RepositoryException;

    boolean isRepeatable() throws RepositoryException;

    boolean validatePart(Part part) throws RepositoryException;
}
