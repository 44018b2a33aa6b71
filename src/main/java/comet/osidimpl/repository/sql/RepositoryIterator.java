/*
 * Serves repositories from a Vector in stored order, keeping an index of the next one to return.
 * The Vector is the one the constructor received, so additions made to it later by the caller
 * become visible.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

/**
*
* The RepositoryIterator is used to retrieve Repositories from some
* collection
*
*
* @package comet.osidimpl.repository.sql
*/
public class RepositoryIterator implements org.osid.repository.RepositoryIterator {
    private Vector vector = new Vector();

    private int i = 0;

    public RepositoryIterator(Vector v)
        throws org.osid.repository.RepositoryException {
        this.vector = v;
    }

    public boolean hasNextRepository()
        throws org.osid.repository.RepositoryException {
        return (this.i < this.vector.size());
    }

    public org.osid.repository.Repository nextRepository()
        throws org.osid.repository.RepositoryException {
        // Exhaustion throws "Iterator has no more elements" rather than returning null, so loops
        // must call hasNextRepository before each nextRepository.
        if (this.i >= this.vector.size()) {
            throw new org.osid.repository.RepositoryException(
                "Iterator has no more elements "
                );
        } else {
            // Returns the element at i and then moves i on by one. A wrong element type surfaces
            // as ClassCastException.
            return ((org.osid.repository.Repository) (this.vector.elementAt(this.i++)));
        }
    }
}
