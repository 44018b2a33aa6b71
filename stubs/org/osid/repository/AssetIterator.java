/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.repository;

public interface AssetIterator {
    boolean hasNextAsset() throws RepositoryException;

    Asset nextAsset() throws RepositoryException;
}
