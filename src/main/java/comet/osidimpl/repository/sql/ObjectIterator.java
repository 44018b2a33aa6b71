package comet.osidimpl.repository.sql;

import java.io.Serializable;
import java.util.Vector;

/**
* The ObjectIterator is used to retrieve objects from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
public class ObjectIterator implements org.osid.shared.ObjectIterator {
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
    * The constructor for the ObjectIterator.
    *
    * @return void
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public ObjectIterator(Vector v) throws org.osid.shared.SharedException {
        this.vector = v;
    }

    /**
    * Answers true if there is at least one more Object in this
    * collection available through the NextObject method and
    * answers false if no more Objects are available.
    *
    * @return boolean
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public boolean hasNextObject() throws org.osid.shared.SharedException {
        return (this.i < this.vector.size());
    }

    /**
    * Returns the next Object object in this iteration and advances
    * the iteration.
    *
    * @return Object
    *
    * @throws SharedException - An exception with one of the
    * following messages defined in
    * org.osid.shared.SharedException may be thrown: {@link
    * org.osid.shared.SharedException#RESULTS_PAGING
    * RESULTS_PAGING} or {@link
    * org.osid.shared.SharedException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public Serializable nextObject() throws org.osid.shared.SharedException {
        if (this.i < this.vector.size()) {
            // Each element must be Serializable. A null element passes the cast and is returned as
            // null, and any other type throws ClassCastException after the index has advanced.
            return ((Serializable) this.vector.elementAt(this.i++));
        } else {
            throw new org.osid.shared.SharedException(
                "Iterator has no more elements "
                );
        }
    }
}
