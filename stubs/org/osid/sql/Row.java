/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.sql;

public interface Row {
    org.osid.shared.ObjectIterator getColumns() throws org.osid.OsidException;
}
