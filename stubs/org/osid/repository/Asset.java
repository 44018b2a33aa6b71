/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

import java.io.Serializable;

import org.osid.shared.Id;
import org.osid.shared.ObjectIterator;
import org.osid.shared.Type;

public interface Asset {
    String getDisplayName() throws RepositoryException;

    void updateDisplayName(String displayName) throws RepositoryException;

    String getDescription() throws RepositoryException;

    void updateDescription(String description) throws RepositoryException;

    Id getId() throws RepositoryException;

    Id getRepository() throws RepositoryException;

    Serializable getContent() throws RepositoryException;

    void updateContent(Serializable content) throws RepositoryException;

    void addAsset(Id assetId) throws RepositoryException;

    void removeAsset(Id assetId, boolean includeChildren) throws RepositoryException;

    AssetIterator getAssets() throws RepositoryException;

    AssetIterator getAssetsByType(Type assetType) throws RepositoryException;

    Record createRecord(Id recordStructureId) throws RepositoryException;

    void inheritRecordStructure(Id assetId, Id recordStructureId) throws RepositoryException;

    void copyRecordStructure(Id assetId, Id recordStructureId) throws RepositoryException;

    void deleteRecord(Id recordId) throws RepositoryException;

    RecordIterator getRecords() throws RepositoryException;

    RecordIterator getRecordsByRecordStructure(Id recordStructureId) throws RepositoryException;

    RecordIterator getRecordsByRecordStructureType(Type recordStructureType) throws RepositoryException;

    Type getAssetType() throws RepositoryException;

    RecordStructureIterator getRecordStructures() throws RepositoryException;

    RecordStructure getContentRecordStructure() throws RepositoryException;

    Record getRecord(Id recordId) throws RepositoryException;

    Part getPart(Id partId) throws RepositoryException;

    Serializable getPartValue(Id partId) throws RepositoryException;

    long getEffectiveDate() throws RepositoryException;

    void updateEffectiveDate(long effectiveDate) throws RepositoryException;

    long getExpirationDate() throws RepositoryException;

    void updateExpirationDate(long expirationDate) throws RepositoryException;

    ObjectIterator getPartValuesByPartStructure(Id partStructureId) throws RepositoryException;

    PartIterator getPartsByPartStructure(Id partStructureId) throws RepositoryException;
}
