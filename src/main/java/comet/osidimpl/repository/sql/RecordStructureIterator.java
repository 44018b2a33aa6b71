/*
 * Walks a caller's Vector of record structures from index 0 upward with a single cursor, giving
 * each element once. It keeps the caller's Vector itself and not a copy.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
*
* The RecordStructureIterator is used to retrieve RecordStructures from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
public class RecordStructureIterator implements org.osid.repository.RecordStructureIterator {
    private Vector vector = new Vector();

    private int i = 0;

    public RecordStructureIterator(Vector v)
        throws org.osid.repository.RepositoryException {
        this.vector = v;
    }

    public boolean hasNextRecordStructure()
        throws org.osid.repository.RepositoryException {
        return (this.i < this.vector.size());
    }

    public org.osid.repository.RecordStructure nextRecordStructure()
        throws org.osid.repository.RepositoryException {
        // Reading past the last element is reported as a RepositoryException, not as null. Because
        // i never moves beyond the size, the iterator stays exhausted.
        if (this.i >= this.vector.size()) {
            throw new org.osid.repository.RepositoryException(
                "Iterator has no more elements "
                );
        } else {
            // Returns element i before incrementing the cursor. For example, with two elements,
            // the calls return index 0 and then index 1, and a third call throws.
            return ((org.osid.repository.RecordStructure) (this.vector.elementAt(this.i++)));
        }
    }
}
