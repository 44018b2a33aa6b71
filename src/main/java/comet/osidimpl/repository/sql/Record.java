/*
 * Represents one row of the record table and the parts linked to it in record_part. It reads and
 * changes them by building SQL text and running it on the Connection it was given. The constructor
 * resolves the Id from the id string once, and queries about the record itself then match on that
 * string, with each embedded value passed through escape first. Reads walk the returned rows and
 * columns and turn a missing row or any error into OPERATION_FAILED. Part creation, part deletion
 * and renaming first check through Settings that the caller may maintain the owning asset.
 */
package comet.osidimpl.repository.sql;

import java.util.Vector;

import org.osid.shared.Id;
import org.osid.sql.Connection;
import org.osid.sql.ResultTable;
import org.osid.sql.RowIterator;

public class Record
implements org.osid.repository.Record {

    /**
     * Supplies logging, the Id manager and the asset permission check that the methods below use.
     */
    private Settings settings = Settings.getInstance();

    /**
     * Passed unchanged to each Part and RecordStructure created here, so they all run against the
     * same connection.
     */
    private Connection connection = null;
    /**
     * Used only for the permission check and handed on to each Part; no query here filters by it.
     */
    private Id assetId = null;
    private Id id = null;
    /**
     * Key embedded in the WHERE clauses and written into new record_part rows.
     */
    private String idString = null;

    /******************************************************
     * Utility methods 
     ******************************************************/

    private Vector tableToTypes(ResultTable table) throws org.osid.repository.RepositoryException {
	// Turns each row into a Type by column position: 0 is authority, 1 domain, 2 keyword and 3
	// description. A column that is not a String, or a row with fewer than four columns, leaves
	// that field as the empty string, and columns past the fourth are ignored. Any failure while
	// reading rows is logged with its trace and becomes OPERATION_FAILED.
	String dbError = "";
	Vector result = new Vector();

	try {
            RowIterator rowIterator = table.getRows();

            while (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

                // position advances for every column, String or not, so columns keep their slots:
                // a row of "a", null, "k", "d" yields authority a, an empty domain, keyword k and
                // description d.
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
	// For example O'Brien becomes O''Brien; a null value becomes the four letters null, because
	// String.valueOf turns a null reference into that text.
	return String.valueOf(value).replace("'", "''");
    }


    /******************************************************
     * Instance methods 
     ******************************************************/

    protected Record(String idString, 
	             Connection connection, 
	             Id assetId) 
	throws org.osid.repository.RepositoryException {

        // Any failure from the Id manager is logged with its trace and rethrown as
        // OPERATION_FAILED, so no Record is returned after a failed lookup; the connection and
        // asset Id are stored without checks.
        try {
	    this.idString = idString;
	    // The Id is the one of idString, so getId returns what the queries find.
	    this.id = settings.getIdManager().getId(idString);
	    this.connection = connection;
	    this.assetId = assetId;

        } catch (Throwable t) {
        settings.log(t);
        settings.debugTrace(t);
            throw new org.osid.repository.RepositoryException(
                org.osid.OsidException.OPERATION_FAILED);
        }
    }

    /**
     * Returns the global identifier for this object.
     */
    public org.osid.shared.Id getId()
	throws org.osid.repository.RepositoryException {

	    // Returns the Id resolved in the constructor; no query runs, so this answers even if the
	    // record row no longer exists.
	    return this.id;
    }

    /**
     * Returns the displayable name of the object
     */
    public String getDisplayName()
        throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Takes the first row whose first column is a String and returns that value; rows with a
	    // null or non-String first column are skipped and the loop moves on. If no row qualifies,
	    // or the query throws, the SQL text and error are logged and control falls through to
	    // OPERATION_FAILED below.
	    dbError = "SELECT display_name "+
		      "FROM record "+
		      "WHERE record_id = '"+escape(idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            while (rowIterator.hasNextRow()) {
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

        // Reached both when no usable row was found and when the query failed.
        throw new org.osid.repository.RepositoryException(
                org.osid.OsidException.OPERATION_FAILED);
    }

    /**
     * Creates a part of the given PartStructure
     *
     * @exception RepositoryException An exception with one of the following messages defined in 
     *            org.osid.repository.RepositoryException may be thrown:  {@link
     *            org.osid.repository.RepositoryException#NULL_ARGUMENT NULL_ARGUMENT}, {@link 
     *            org.osid.repository.RepositoryException#PERMISSION_DENIED PERMISSION_DENIED},
     *            {@link org.osid.repository.RepositoryException#OPERATION_FAILED OPERATION_FAILED}
     */
    public org.osid.repository.Part createPart(org.osid.shared.Id partStructureId,
                                               java.io.Serializable value)
        throws org.osid.repository.RepositoryException {

        // The null check comes before the permission check, so a null Id reports NULL_ARGUMENT
        // even for a caller without rights; value itself is not checked.
        if ((partStructureId == null)) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.NULL_ARGUMENT);
	}

	if (!settings.authorizedToMaintainAsset(assetId)) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.PERMISSION_DENIED);
	}

        String dbError = "";
	Id partId = null;
	String partIdString = null;

        try {
            // A fresh Id is made for the part before the insert; the value column receives the
            // escaped String.valueOf text of the value, so a Serializable is stored as its
            // toString output and null as the text null.
            partId = settings.getIdManager().createId();
	    partIdString = partId.getIdString();

	    dbError = "INSERT INTO record_part "+
    		          "(record_id, part_structure_id, part_id, value) VALUES "+
	    	          "('"+
			  escape(this.idString)+
		          "',"+
		          "'"+escape(partStructureId.getIdString())+
		          "','"+escape(partIdString)+
			  "','"+escape(value)+
	    		  "');";
	    connection.executeUpdate(dbError);

        } catch (Throwable t) {
            // On any failure the SQL text and the error are logged and no Part is returned.
            settings.log(dbError);
            settings.log(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

        // The Part is built from the new id string and shares this record's connection and asset
        // Id.
        return new Part(partIdString, connection, assetId);
    }


    /**
     * Deletes a part.
     *
     * @exception org.osid.repository.RepositoryException An exception with one of the following messages defined in 
     *            org.osid.repository.RepositoryException may be thrown:  {@link
     *            org.osid.repository.RepositoryException#NULL_ARGUMENT NULL_ARGUMENT}, {@link 
     *            org.osid.repository.RepositoryException#PERMISSION_DENIED PERMISSION_DENIED},
     *            {@link org.osid.repository.RepositoryException#OPERATION_FAILED OPERATION_FAILED},
     *            {@link org.osid.repository.RepositoryException#UNKNOWN_ID UNKNOWN_ID}
     */
    public void deletePart(org.osid.shared.Id partId)
        throws org.osid.repository.RepositoryException {

        // Same order as createPart: NULL_ARGUMENT, then PERMISSION_DENIED, before any SQL runs.
        if ((partId == null)) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.NULL_ARGUMENT);
	}

	if (!settings.authorizedToMaintainAsset(assetId)) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.PERMISSION_DENIED);
	}

	// Stays -1 only when executeUpdate throws, and that path leaves through the catch, so the
	// check below always sees a real row count.
	int result = -1;
        String dbError = "";

        try {
	    dbError = "DELETE FROM record_part "+
                      "WHERE part_id = '"+escape(partId.getIdString())+
                      "';";
            result = connection.executeUpdate(dbError);

	} catch (Throwable t) {
            settings.log(dbError);
            settings.log(t);
            throw new org.osid.repository.RepositoryException(
                org.osid.OsidException.OPERATION_FAILED);
        }

	// Zero affected rows means no record_part row had this part_id and is reported as UNKNOWN_ID;
	// any other count is treated as success.
	if (result == 0) {
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.UNKNOWN_ID);
	}

    }


    /**
     * Gets all parts.
     *
     * @exception org.osid.repository.RepositoryException An exception with one of
     *            the following messages defined in org.osid.repository.RepositoryException
     *            may be thrown:  {@link org.osid.repository.RepositoryException#OPERATION_FAILED
     *             OPERATION_FAILED}
     */
    public org.osid.repository.PartIterator getParts()
        throws org.osid.repository.RepositoryException {

	Vector result = new Vector();

        String dbError = "";

        try {
	    // Every row whose first column is a String becomes a Part sharing this connection and
	    // asset Id; other rows are skipped, and no rows give an empty iterator rather than an
	    // error.
	    dbError = "SELECT part_id "+
		      "FROM record_part "+
		      "WHERE record_id = '"+escape(this.idString)+"';";
            ResultTable table = connection.executeQuery(dbError);
            RowIterator rowIterator = table.getRows();
            while (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) {
			String idString = (String) o;
			result.addElement(new Part(idString, this.connection, assetId));
		    }
		}
            }
        
        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

        return new PartIterator(result);
    }


    /**
     * Gets the structure of this Record
     */    
    public org.osid.repository.RecordStructure getRecordStructure()
        throws org.osid.repository.RepositoryException {

        String dbError = "";

        try {
	    // Looks up the structure id stored on this record row and wraps the first String found in
	    // a RecordStructure on the same connection; no row, a non-String column or an error ends
	    // in OPERATION_FAILED.
	    dbError = "SELECT record_structure_id "+
		      "FROM record "+
		      "WHERE record_id = '"+escape(this.idString)+"';";
            ResultTable table = connection.executeQuery(dbError);

            RowIterator rowIterator = table.getRows();

            while (rowIterator.hasNextRow()) {
                org.osid.shared.ObjectIterator objectIterator = 
		    rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject()) {
                    Object o = objectIterator.nextObject();
                    if (o instanceof String) {
			String idString = (String) o;
			return new RecordStructure(idString, this.connection);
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
     * Updates the Display Name.
     *
     * @exception RepositoryException An exception with one of the following messages defined in 
     *            org.osid.repository.RepositoryException may be thrown:  {@link 
     *            org.osid.repository.RepositoryException#PERMISSION_DENIED PERMISSION_DENIED},
     *            {@link org.osid.repository.RepositoryException#OPERATION_FAILED OPERATION_FAILED}
     */
    public void updateDisplayName(String displayName)
        throws org.osid.repository.RepositoryException {

	// Permission is checked before anything else; displayName is not checked for null, and escape
	// would store null as the text null.
	if (!settings.authorizedToMaintainAsset(assetId)) {
	    throw new org.osid.repository.RepositoryException(
		    org.osid.OsidException.PERMISSION_DENIED);
	}

	int result = -1;
        String dbError = "";

        try {
	    dbError = "UPDATE record "+
                      "SET display_name = '"+escape(displayName)+"'"+
	              " WHERE record_id = '"+escape(idString)+"'";
            result = connection.executeUpdate(dbError);

        } catch (Throwable t) {
            settings.log(dbError);
	    settings.log(t);
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
        }

	// Zero updated rows means no record row has this id, which is reported as OPERATION_FAILED
	// rather than UNKNOWN_ID.
	if (result == 0) {
	    throw new org.osid.repository.RepositoryException(
		org.osid.OsidException.OPERATION_FAILED);
	}
    }
}
