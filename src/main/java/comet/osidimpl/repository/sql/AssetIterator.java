package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
*
* The AssetIterator is used to retrieve Assets from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
 public class AssetIterator implements org.osid.repository.AssetIterator {
    /**
     * The constructor replaces this vector with the one it is given. The caller's vector is kept,
     * not copied, so later changes to it show through this iterator.
     */
    private Vector vector = new Vector();

    /**
     * Index of the next element to return. It only moves forward, from 0 up to the vector's size,
     * so each iterator serves a single pass.
     */
    private int i = 0;

    /**
    *
    * The constructor for the AssetIterator.
    *
    * @param Vector - Vector of assets which this
    * iterator will iterate over
    * @return void
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be
    * thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#UNKNOWN_ID
    * UNKNOWN_ID} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public AssetIterator(Vector v) throws
    org.osid.repository.RepositoryException {
        this.vector = v;
    }

    /**
    *
    * Answers true if there is at least one more Asset in
    * this collection available through the NextAsset
    * method and answers false if no more Assets are
    * available.
    *
    * @return boolean
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be
    * thrown: {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public boolean hasNextAsset()
        throws org.osid.repository.RepositoryException {
        // The size is read on every call, so elements added to the shared vector after
        // construction are still reached.
        return (this.i < this.vector.size());
    }

    /**
    *
    * Returns the next Asset object in this iteration and advances
    * the iteration.
    *
    * @return Asset
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be
    * thrown: {@link
    * org.osid.repository.RepositoryException#RESULTS_PAGING
    * RESULTS_PAGING} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public org.osid.repository.Asset nextAsset()
        throws org.osid.repository.RepositoryException {
        // Once the index reaches the size it stays there, so every later call throws again.
        if (this.i >= this.vector.size()) {
            throw new org.osid.repository.RepositoryException(
                "Iterator has no more elements "
                );
        } else {
            // The index is incremented before the cast. A non-Asset element therefore throws
            // ClassCastException rather than a RepositoryException, and the index has already
            // moved past it.
            return ((org.osid.repository.Asset) (this.vector.elementAt(this.
                i++)));
        }
    }
}
