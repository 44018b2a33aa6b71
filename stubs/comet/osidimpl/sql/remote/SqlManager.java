/*
 * Stand-in for outside code: an SQL service over JDBC. The user and password of a database come
 * from the context keys sqlusername_<database> and sqlpassword_<database>, where the database is
 * the last path part of the URL.
 */
package comet.osidimpl.sql.remote;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.osid.OsidException;

public class SqlManager extends comet.osidimpl.StandInManager implements org.osid.sql.SqlManager {
    public org.osid.sql.Connection getConnection(String url) throws OsidException {
        String database = url.replaceFirst("\\?.*$", "");
        database = database.substring(database.lastIndexOf('/') + 1);
        try {
            return new Connection(DriverManager.getConnection(url,
                    (String) context.getContext("sqlusername_" + database),
                    (String) context.getContext("sqlpassword_" + database)));
        } catch (SQLException e) {
            throw new OsidException(OsidException.OPERATION_FAILED + e.getMessage());
        }
    }
}
