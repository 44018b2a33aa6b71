/* Stand-in for outside code: the rows a query gave, walked in order. */
package comet.osidimpl.sql.remote;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.osid.shared.SharedException;

public class ResultTable implements org.osid.sql.ResultTable {
    private final List<List<Serializable>> rows;

    ResultTable(List<List<Serializable>> rows) {
        this.rows = rows;
    }

    public org.osid.sql.RowIterator getRows() {
        Iterator<List<Serializable>> rowIterator = rows.iterator();
        return new org.osid.sql.RowIterator() {
            public boolean hasNextRow() {
                return rowIterator.hasNext();
            }

            public org.osid.sql.Row nextRow() {
                List<Serializable> row = rowIterator.next();
                return () -> new org.osid.shared.ObjectIterator() {
                    private final Iterator<Serializable> columns = row.iterator();

                    public boolean hasNextObject() {
                        return columns.hasNext();
                    }

                    public Serializable nextObject() throws SharedException {
                        if (!columns.hasNext()) {
                            throw new SharedException("Iterator has no more elements ");
                        }
                        return columns.next();
                    }
                };
            }
        };
    }
}
