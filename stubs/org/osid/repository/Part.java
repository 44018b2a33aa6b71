/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import java.io.Serializable;

import org.osid.shared.Id;

public interface Part {
    Id getId() throws RepositoryException;

    String getDisplayName() throws RepositoryException;

    void updateDisplayName(String displayName) throws RepositoryException;

    Part createPart(Id partStructureId, Serializable value) throws RepositoryException;

    void deletePart(Id partId) throws RepositoryException;

    PartIterator getParts() throws RepositoryException;

    Serializable getValue() throws RepositoryException;

    void updateValue(Serializable value) throws RepositoryException;

    PartStructure getPartStructure() throws RepositoryException;
}
