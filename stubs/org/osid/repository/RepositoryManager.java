/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import java.io.Serializable;

import org.osid.shared.Id;
import org.osid.shared.Type;

public interface RepositoryManager extends org.osid.OsidManager {
    Repository createRepository(String displayName, String description, Type repositoryType) throws RepositoryException;

    Repository createRepository2(String displayName, String description, Type repositoryType, String idString)
            throws RepositoryException;

    void deleteRepository(Id repositoryId) throws RepositoryException;

    RepositoryIterator getRepositories() throws RepositoryException;

    RepositoryIterator getRepositoriesByType(Type repositoryType) throws RepositoryException;

    Repository getRepository(Id repositoryId) throws RepositoryException;

    Asset getAsset(Id assetId) throws RepositoryException;

    Asset getAssetByDate(Id assetId, long date) throws RepositoryException;

    org.osid.shared.LongValueIterator getAssetDates(Id assetId) throws RepositoryException;

    AssetIterator getAssetsBySearch(Repository[] repositories, Serializable searchCriteria, Type searchType,
            org.osid.shared.Properties searchProperties) throws RepositoryException;

    Id copyAsset(Repository repository, Id assetId) throws RepositoryException;

    org.osid.shared.TypeIterator getRepositoryTypes() throws RepositoryException;
}
