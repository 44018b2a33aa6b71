/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import java.io.Serializable;

import org.osid.shared.Id;
import org.osid.shared.LongValueIterator;
import org.osid.shared.Properties;
import org.osid.shared.PropertiesIterator;
import org.osid.shared.Type;
import org.osid.shared.TypeIterator;

public interface Repository {
    String getDisplayName() throws RepositoryException;

    void updateDisplayName(String displayName) throws RepositoryException;

    String getDescription() throws RepositoryException;

    void updateDescription(String description) throws RepositoryException;

    Id getId() throws RepositoryException;

    Type getType() throws RepositoryException;

    Asset createAsset(String displayName, String description, Type assetType) throws RepositoryException;

    Asset createAsset2(String displayName, String description, Type assetType, String idString)
            throws RepositoryException;

    void deleteAsset(Id assetId) throws RepositoryException;

    AssetIterator getAssets() throws RepositoryException;

    AssetIterator getAssetsByType(Type assetType) throws RepositoryException;

    TypeIterator getAssetTypes() throws RepositoryException;

    RecordStructureIterator getRecordStructures() throws RepositoryException;

    RecordStructureIterator getRecordStructuresByType(Type recordStructureType) throws RepositoryException;

    RecordStructureIterator getMandatoryRecordStructures(Type assetType) throws RepositoryException;

    TypeIterator getSearchTypes() throws RepositoryException;

    PropertiesIterator getProperties() throws RepositoryException;

    Properties getPropertiesByType(Type propertiesType) throws RepositoryException;

    TypeIterator getPropertyTypes() throws RepositoryException;

    TypeIterator getStatusTypes() throws RepositoryException;

    Type getStatus(Id assetId) throws RepositoryException;

    boolean validateAsset(Id assetId) throws RepositoryException;

    void invalidateAsset(Id assetId) throws RepositoryException;

    Asset getAsset(Id assetId) throws RepositoryException;

    Asset getAssetByDate(Id assetId, long date) throws RepositoryException;

    LongValueIterator getAssetDates(Id assetId) throws RepositoryException;

    boolean supportsUpdate() throws RepositoryException;

    boolean supportsVersioning() throws RepositoryException;

    AssetIterator getAssetsBySearch(Serializable searchCriteria, Type searchType, Properties searchProperties)
            throws RepositoryException;

    Id copyAsset(Asset asset) throws RepositoryException;
}
