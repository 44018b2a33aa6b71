/*
 * Steps through a Vector of Types in index order, using a cursor that only moves forward.
 * hasNextType compares the cursor with the vector's current size.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

import org.osid.shared.SharedException;

public class TypeIterator implements org.osid.shared.TypeIterator {
  private Vector vector = new Vector();
  private int i = 0;
  public TypeIterator(Vector vector) throws SharedException {
    this.vector = vector;
  }
  public boolean hasNextType() throws SharedException {
    return (i < vector.size());
  }
  /**
   * Returns the element at the cursor and then advances it. Once the elements are used up, it
   * throws a SharedException.
   */
  public org.osid.shared.Type nextType() throws SharedException {
    if (i < vector.size())
      return (org.osid.shared.Type)vector.elementAt(i++);
    else
      throw new SharedException("Iterator has no more elements ");
  }
}
