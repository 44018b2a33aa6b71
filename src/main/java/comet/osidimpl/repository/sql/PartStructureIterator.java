/*
 * Hands out the part structures of a Vector in index order, each one once, through a cursor that
 * only moves forward. The Vector is stored by reference and not copied, so later changes to it
 * show through.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
*
* The PartStructureIterator is used to retrieve PartStructures from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
public class PartStructureIterator implements org.osid.repository.PartStructureIterator {
    private Vector vector = new Vector();

    private int i = 0;

    public PartStructureIterator(Vector v)
        throws org.osid.repository.RepositoryException {
        this.vector = v;
    }

    public boolean hasNextPartStructure()
        throws org.osid.repository.RepositoryException {
        return (this.i < this.vector.size());
    }

    public org.osid.repository.PartStructure nextPartStructure()
        throws org.osid.repository.RepositoryException {
        // Going past the end throws instead of returning null, so callers must test
        // hasNextPartStructure first. The cursor stays at the size, so every later call throws as
        // well.
        if (this.i >= this.vector.size()) {
            throw new org.osid.repository.RepositoryException(
                "Iterator has no more elements "
                );
        } else {
            // The post-increment returns element i and then advances. An element that is not a
            // PartStructure fails the cast with ClassCastException.
            return ((org.osid.repository.PartStructure) (this.vector.elementAt(this.i++)));
        }
    }
}
