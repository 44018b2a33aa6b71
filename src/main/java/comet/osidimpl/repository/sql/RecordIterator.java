/*
 * Walks a Vector of Records in order, handing out each element once; the Vector given to the
 * constructor is kept as is and read directly.
 */
package comet.osidimpl.repository.sql;

public class RecordIterator
implements org.osid.repository.RecordIterator {

    private java.util.Vector vector = new java.util.Vector();
    /**
     * Index of the next element to return; it only moves forward, so the iterator cannot be
     * rewound.
     */
    private int i = 0;

    public RecordIterator(java.util.Vector vector)
        throws org.osid.repository.RepositoryException {

        this.vector = vector;
    }

    /**
     * Returns true if a request for nextRecord will succeed.
     */
    public boolean hasNextRecord() 
        throws org.osid.repository.RepositoryException {

        return (i < vector.size());
    }

    /**
     * Returns the next Record
     */
    public org.osid.repository.Record nextRecord() 
        throws org.osid.repository.RepositoryException {

        if (i >= vector.size()) {
            throw new org.osid.repository.RepositoryException(
                    "Iterator has no more elements "+"");
        }

        return (org.osid.repository.Record) vector.elementAt(i++);
    }
}
