/* Stand-in for outside code: the OSID 2.0 interfaces, with only the members this project uses. */
package org.osid.sql;

public interface Connection {
    ResultTable executeQuery(String statement) throws org.osid.OsidException;

    int executeUpdate(String statement) throws org.osid.OsidException;
}
