/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.sql;

public interface RowIterator {
    boolean hasNextRow() throws org.osid.OsidException;

    Row nextRow() throws org.osid.OsidException;
}
