package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
*
* The PartIterator is used to retrieve Parts from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
 public class PartIterator implements org.osid.repository.PartIterator {
    /**
     * The constructor replaces this vector with the caller's own, not a copy, so later changes to
     * it are visible here.
     */
    private Vector vector = new Vector();

    /**
     * Index of the next element. It only moves forward, so the iterator serves a single pass.
     */
    private int i = 0;

    /**
    *
    * The constructor for the PartIterator.
    *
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
    public PartIterator(Vector v)
        throws org.osid.repository.RepositoryException {
        this.vector = v;
    }

    /**
    *
    * Answers true if there is at least one more Part in
    * this collection available through the NextPart
    * method and answers false if no more Parts are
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
    public boolean hasNextPart() throws org.osid.repository.RepositoryException {
        // The size is re-read on every call, so elements appended to the shared vector later are
        // still returned.
        return (this.i < this.vector.size());
    }

    /**
    *
    * Returns the next Part object in this iteration and advances
    * the iteration.
    *
    * @return Part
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
    public org.osid.repository.Part nextPart()
        throws org.osid.repository.RepositoryException {
        // At the end the index stays at the size, so every further call throws.
        if (this.i >= this.vector.size()) {
            throw new org.osid.repository.RepositoryException(
                "Iterator has no more elements "
                );
        } else {
            // The post-increment runs before the cast. A non-Part element throws
            // ClassCastException rather than a RepositoryException, and the index has already
            // moved past it.
            return ((org.osid.repository.Part) (this.vector.elementAt(this.i++)));
        }
    }
}
