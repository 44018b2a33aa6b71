/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.sql;

public interface SqlManager extends org.osid.OsidManager {
    Connection getConnection(String url) throws org.osid.OsidException;
}
