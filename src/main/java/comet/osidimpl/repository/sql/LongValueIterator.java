package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
* The LongValueIterator is used to retrieve longs from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
 public class LongValueIterator implements org.osid.shared.LongValueIterator {
    /**
     * The constructor replaces this vector with the caller's own, so later changes to it are
     * visible here.
     */
    private Vector vector = new Vector();

    /**
     * Index of the next element. It only increases, so the iterator can be read through once.
     */
    private int i = 0;

    /**
    * The constructor for the LongValueIterator.
    *
    * @return none
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public LongValueIterator(Vector v) throws org.osid.shared.SharedException {
        this.vector = v;
    }

    /**
    * Answers true if there is at least one more long in this
    * collection available through the nextLongValue method and
    * answers false if no more longs are available.
    *
    * @return boolean
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public boolean hasNextLongValue() throws org.osid.shared.SharedException {
        return (this.i < this.vector.size());
    }

    /**
    * Returns the next long object in this iteration and advances
    * the iteration.
    *
    * @return long
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#RESULTS_PAGING
    * RESULTS_PAGING} or {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public long nextLongValue() throws org.osid.shared.SharedException {
        if (this.i < this.vector.size()) {
            // Each element must be a Long to be unboxed. A null element throws
            // NullPointerException and any other type throws ClassCastException, both after the
            // index has moved on.
            return (((Long) this.vector.elementAt(this.i++)).longValue());
        } else {
            throw new org.osid.shared.SharedException(
                "Iterator has no more elements "
                );
        }
    }
}
