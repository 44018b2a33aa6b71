/*
 * Stand-in for outside code: a connection that runs each statement as given. A query's rows are
 * read whole, each column as String, Integer or Long, java.util.Date for dates and times, or null.
 */
package comet.osidimpl.sql.remote;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.osid.OsidException;

public class Connection implements org.osid.sql.Connection {
    private final java.sql.Connection jdbc;

    Connection(java.sql.Connection jdbc) {
        this.jdbc = jdbc;
    }

    public org.osid.sql.ResultTable executeQuery(String statement) throws OsidException {
        List<List<Serializable>> rows = new ArrayList<>();
        try (Statement jdbcStatement = jdbc.createStatement();
                ResultSet resultSet = jdbcStatement.executeQuery(statement)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                List<Serializable> row = new ArrayList<>();
                for (int column = 1; column <= meta.getColumnCount(); column++) {
                    row.add(value(resultSet, column, meta.getColumnType(column)));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new OsidException(OsidException.OPERATION_FAILED + e.getMessage());
        }
        return new ResultTable(rows);
    }

    public int executeUpdate(String statement) throws OsidException {
        try (Statement jdbcStatement = jdbc.createStatement()) {
            return jdbcStatement.executeUpdate(statement);
        } catch (SQLException e) {
            throw new OsidException(OsidException.OPERATION_FAILED + e.getMessage());
        }
    }

    private static Serializable value(ResultSet resultSet, int column, int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return resultSet.getTimestamp(column);
            default:
                return (Serializable) resultSet.getObject(column);
        }
    }
}
