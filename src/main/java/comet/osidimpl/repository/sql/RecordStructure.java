/*
 * Reads the fields of one record_structure row, selected by its id string: display name,
 * description, format, schema and repeatable flag. Its Type comes from a join with
 * record_structure_type, and its part structures from a join with the part table. Each getter runs
 * one SELECT on the shared Connection and reads the first column of the first row. A missing row,
 * an unexpected column value or a query error is logged and reported as OPERATION_FAILED. The
 * display name is the only field written, and that write is gated by a manager-level permission
 * check rather than an asset check.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

import org.osid.shared.Id;
import org.osid.sql.Connection;
import org.osid.sql.ResultTable;
import org.osid.sql.RowIterator;

public class RecordStructure
implements org.osid.repository.RecordStructure {

    /**
     * Supplies logging, the Id manager and the manager-level permission check.
     */
    private Settings settings = Settings.getInstance();

    /**
     * Key used in the WHERE clause of every query below.
     */
    private String idString = null;
    private Id id = null;
    /**
     * Shared with each PartStructure built by getPartStructures.
     */
    private Connection connection = null;

    /******************************************************
     * Utility methods 
     ******************************************************/

    private Vector tableToTypes(ResultTable table) throws org.osid.repository.RepositoryException {
	// Called by getType. It turns each row into a Type by column position: 0 is authority, 1
	// domain, 2 keyword and 3 description. Non-String or absent columns leave the empty string,
	// and extra columns are ignored. Errors while reading are logged with a trace and become
	// OPERATION_FAILED.
	String dbError = "";
	Vector result = new Vector();

	try {
            RowIterator rowIterator = table.getRows();

            while (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

                // position counts every column, so a row of "a", null, "k", "d" gives authority a,
                // an empty domain, keyword k and description d.
                int position = 0;
                String authority = "";
                String domain = "";
                String keyword = "";
                String description = "";

                while (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) {
                        if (position == 0) authority = (String) o;
                        else if (position == 1) domain = (String) o;
                        else if (position == 2) keyword = (String) o;
                        else if (position == 3) description = (String) o;
                    }
		    position++;
                }

		Type type = new Type(authority, domain, keyword, description);
		result.addElement(type);
            }
        } catch (Throwable t) {
	    settings.log(t);
	    settings.debugTrace(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

	return result;
    }

    /**
     * Doubles single quotes so a value can be embedded in an SQL string literal.
     */
    private static String escape(Object value) {
	// For example O'Brien becomes O''Brien; a null value becomes the text null through
	// String.valueOf.
	return String.valueOf(value).replace("'", "''");
    }


    /******************************************************
     * Instance methods 
     ******************************************************/

    protected RecordStructure(String idString, Connection connection) 
	throws org.osid.repository.RepositoryException {

        // A failure in the Id manager is logged with its trace and rethrown as OPERATION_FAILED,
        // so no RecordStructure is returned after a failed lookup.
        try {
	    this.idString = idString;
	    this.id = settings.getIdManager().getId(this.idString);
	    this.connection = connection;

        } catch (Throwable t) {
        settings.log(t);
        settings.debugTrace(t);
            throw new org.osid.repository.RepositoryException(
                org.osid.OsidException.OPERATION_FAILED);
        }
    }

    /**
     * Returns the displayable name of the RecordStructure.
     */
    public String getDisplayName()
        throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Only the first row is examined. If its first column is a String it is returned; a null
	    // or non-String value there, no row at all, or a query error all fall through to
	    // OPERATION_FAILED after the SQL and error are logged.
	    dbError = "SELECT display_name "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) return (String) o;
		}
            }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns the description of the RecordStructure.
     */
    public String getDescription()
        throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Same pattern as getDisplayName: a NULL description column is not a String, so an empty
	    // description in the table yields OPERATION_FAILED rather than null.
	    dbError = "SELECT description "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) return (String) o;
		}
            }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns the format of the RecordStructure.
     */
    public String getFormat()
        throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Same pattern again; a NULL or non-String format value ends in OPERATION_FAILED.
	    dbError = "SELECT format "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) return (String) o;
		}
            }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns the global identifier for this object.
     */
    public org.osid.shared.Id getId()
	throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Selects the id back from the table instead of returning the Id resolved in the
	    // constructor. A row for idString must therefore still exist, or the call fails with
	    // OPERATION_FAILED; when it exists, the Id manager resolves the stored string.
	    dbError = "SELECT record_structure_id "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(this.idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
		    Object o = objectIterator.nextObject();
		    if (o instanceof String) {
			String idString = (String) o;
			return settings.getIdManager().getId(idString);
		    }
		}
	    }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns the Type for this record.
     */
    public org.osid.shared.Type getType()
	throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // The join matches record_structure.type to record_structure_type_key. The four columns
	    // are selected in the order authority, domain, keyword, descr, which is the order
	    // tableToTypes expects for positions 0 to 3.
	    dbError = "SELECT record_structure_type.authority, "+
			             "record_structure_type.domain, "+
			             "record_structure_type.keyword, "+
			             "record_structure_type.descr "+
		      "FROM record_structure, "+
			         "record_structure_type "+
		      "WHERE record_structure.type = record_structure_type.record_structure_type_key "+
		      "AND record_structure.record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

	    Vector v = tableToTypes(table);
            // With an empty result, elementAt(0) throws ArrayIndexOutOfBoundsException, which the
            // catch logs and turns into OPERATION_FAILED; with several rows, only the first Type
            // is returned.
            return (org.osid.shared.Type) v.elementAt(0);
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns the PartStructures of this RecordStructure.
     */
    public org.osid.repository.PartStructureIterator getPartStructures()
        throws org.osid.repository.RepositoryException {
        
	Vector result = new Vector();

        String dbError = "";

        try {
	    // The join finds part rows whose part_id equals the structure's container_id, and the part
	    // id string found becomes a PartStructure on this connection. A query failure throws
	    // OPERATION_FAILED at once, while no matching row gives an empty iterator.
	    dbError = "SELECT part_id "+
		      "FROM part, "+
			   "record_structure "+
		      "WHERE record_structure.record_structure_id = '"+escape(idString)+"' "+
		     "AND record_structure.container_id = part.part_id;";
            ResultTable table = connection.executeQuery(dbError);
            RowIterator rowIterator = table.getRows();
            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) {
			String partIdString = (String) o;
			// The returned Id is not kept, but if the lookup throws, the catch below ends the call
			// with OPERATION_FAILED before a PartStructure is added.
			settings.getIdManager().getId(partIdString);
			result.addElement(new PartStructure(partIdString, this.connection));
		    }
		}
            }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

        return new PartStructureIterator(result);
    }


    /**
     * Returns the schema for this record.
     */
    public String getSchema()
	throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Same single-row, first-column pattern; a NULL schema value or no row ends in
	    // OPERATION_FAILED.
	    dbError = "SELECT schema "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);
            RowIterator rowIterator = table.getRows();
            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();
		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) return (String) o;
		}
            }
        } catch (Throwable t) {
	    settings.log(dbError);
	    settings.log(t);
	}

        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Returns an indication of whether the RecordStructure can have
     * more than one of this Record.
     */
    public boolean isRepeatable()
	throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Returns true only for the exact text y, so Y, yes or n all give false. A NULL or
	    // non-String column, no row, or a query error ends in OPERATION_FAILED.
	    dbError = "SELECT repeatable_yes_no "+
		      "FROM record_structure "+
		      "WHERE record_structure_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            if (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) {
			String yesno = (String) o;
			return yesno.equals("y");
		    }
		}
            }
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
        }
        throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
    }


    /**
     * Validates a Record against this RecordStructure.
     */
    public boolean validateRecord(org.osid.repository.Record record)
	throws org.osid.repository.RepositoryException {

	return true;
    }


    /**
     * Updates the Display Name.
     *
     * @exception RepositoryException An exception with one of the following messages defined in 
     *            org.osid.repository.RepositoryException may be thrown:  {@link 
     *            org.osid.repository.RepositoryException#PERMISSION_DENIED PERMISSION_DENIED},
     *            {@link org.osid.repository.RepositoryException#OPERATION_FAILED OPERATION_FAILED}
     */
    public void updateDisplayName(String displayName)
        throws org.osid.repository.RepositoryException {

	// Checks manager-level rights instead of an asset, since a structure has no owning asset here;
	// the check runs before any SQL.
	if (!settings.authorizedToMaintainManager()) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.PERMISSION_DENIED);
	}

	int result = -1;
        String dbError = "";

        try {
	    dbError = "UPDATE record_structure "+
                      "SET display_name = '"+escape(displayName)+"'"+
	              " WHERE record_structure_id = '"+escape(idString)+"'";
            result = connection.executeUpdate(dbError);

        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

	// Zero updated rows means no record_structure row has this id and is reported as
	// OPERATION_FAILED.
	if (result == 0) {
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
	}
    }
}
