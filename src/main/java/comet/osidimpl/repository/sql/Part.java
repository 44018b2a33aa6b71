package comet.osidimpl.repository.sql;

import java.io.Serializable;
import java.util.Vector;

import org.osid.shared.Id;

/**
*
* A Part is a holder of a piece of information about
* an Asset.  It could be the thumbnail of an image, the
* title of an object, or the video content of a video
* asset.
*
*
* @package comet.osidimpl.repository.sql
*/
public class Part implements org.osid.repository.Part {
    /**
     * A Part holds the id string of its record_part row and the asset it belongs to. Every getter
     * queries the database again, and none of them caches a result.
     */
    private Settings settings = Settings.getInstance();

    private org.osid.repository.PartStructure partStructure = null;

    private Serializable value = null;

    private org.osid.sql.Connection connection = null;

    private Id id = null;

    private Id assetId = null;

    private String idString = null;

    /**
     * Builds one Type per row from column positions 0 to 3: authority, domain, keyword and
     * description. Later columns are ignored and an empty table gives an empty vector. Any failure
     * is logged and reported as "Operation failed".
     */
    private Vector tableToTypes(org.osid.sql.ResultTable table)
        throws org.osid.repository.RepositoryException {
        String statement = "";
        Vector v = new Vector();

        try {
            org.osid.sql.RowIterator ri = table.getRows();

            while (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();
                int count = 0;
                String authority = "";
                String domain = "";
                String keyword = "";
                String desc = "";

                while (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        if (count == 0) {
                            authority = ((String) o);
                        } else if (count == 1) {
                            domain = ((String) o);
                        } else if (count == 2) {
                            keyword = ((String) o);
                        } else if (count == 3) {
                            desc = ((String) o);
                        }
                    }

                    // The count also advances for columns that are not Strings. A null or numeric
                    // column therefore leaves its slot as "" instead of shifting later values into
                    // it.
                    count++;
                }

                Type type = new Type(authority, domain, keyword, desc);
                v.addElement(type);
            }
        } catch (java.lang.Throwable t) {
            settings.log(t);
            this.settings.debugTrace(t);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }

        return (v);
    }

    /**
    * The constructor for the Part object.
    *
    * @param String
    * @param Connection
    * @param Id
    * @return void
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    protected Part(String idString, org.osid.sql.Connection con, Id assetId)
        throws org.osid.repository.RepositoryException {
        // Any failure here, including one from the Id manager, is logged and rethrown as a
        // RepositoryException.
        try {
            this.idString = idString;
            // The Id is resolved once. The raw idString is still kept because every query below
            // embeds that string.
            this.id = settings.getIdManager().getId(idString);
            this.connection = con;
            this.assetId = assetId;
        } catch (java.lang.Throwable t) {
            settings.log(t);
            this.settings.debugTrace(t);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }
    }

    /**
    *
    * Returns a String that is the Display Name for this Entity.
    * Display Names do not have to be unique.
    *
    * @return String
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public String getDisplayName()
        throws org.osid.repository.RepositoryException {
        String result = "";
        String statement = "";

        try {
            statement = 
                    "SELECT part_structure_id FROM record_part WHERE part_id = " +
                    "'" +
                    this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            // Rows whose first column is not a String are passed over, and the first String found
            // decides the result.
            while (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        String partStructureId = ((String) o);
                        // The name is cut from the part structure id: from index 12 up to one
                        // character before "PartStructureId". For
                        // "abcdefghijklTitle_PartStructureId" the marker starts at 18, so
                        // substring(12, 17) gives "Title". If the marker is missing, or starts
                        // before index 13, substring throws and the call ends as "Operation
                        // failed".
                        result = 
                                partStructureId
                                    .substring(12, partStructureId
                                    .indexOf("PartStructureId") - 1);

                        return result;
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            // Errors are logged and swallowed here. A missing row and a failed query both reach
            // the single throw below.
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    *
    * Returns the Id for this Entity.
    *
    * @return Id
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public Id getId() throws org.osid.repository.RepositoryException {
        return (this.id);
    }

    /**
    * Creates a new sub-Part with the requested PartStructure
    * and the given value.
    *
    * @param Id
    * @param Serializable
    * @return Part
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#UNKNOWN_ID
    * UNKNOWN_ID} or {@link
    * org.osid.repository.RepositoryException#UNKNOWN_TYPE
    * UNKNOWN_TYPE} or {@link org.osid.UnknownTypeException
    * UnknownTypeException} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#SEQUENCE_VIOLATION
    * SEQUENCE_VIOLATION} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR} or {@link
    * org.osid.repository.RepositoryException#NULL_ARGUMENT
    * NULL_ARGUMENT}
    */
    public org.osid.repository.Part createPart(Id partStructureId,
        Serializable value)
        throws org.osid.repository.RepositoryException {
        throw new org.osid.repository.RepositoryException(
            "Unimplemented method "
            );
    }

    /**
    * Deletes the Part with the given PartId.
    *
    * @param Id
    * @return void
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#UNKNOWN_ID
    * UNKNOWN_ID}
    */
    public void deletePart(Id partId) throws org.osid.repository.RepositoryException {
        throw new org.osid.repository.RepositoryException(
            "Unimplemented method "
            );
    }

    /**
    * Returns an iterator over all the Parts of this Holder.
    *
    * @return PartIterator
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED}
    */
    public org.osid.repository.PartIterator getParts()
        throws org.osid.repository.RepositoryException {
        throw new org.osid.repository.RepositoryException(
            "Unimplemented method "
            );
    }

    /**
    * Return the value.  The value must be an instance of the
    * underlying class type defined in its PartStructure.
    *
    * @return Serializable
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED}
    */
    public Serializable getValue()
        throws org.osid.repository.RepositoryException {
        // The view check comes before the query, so a caller without permission never reaches the
        // database.
        if (!settings.authorizedToViewAsset(this.assetId)) {
            throw new org.osid.repository.RepositoryException(
                "Permission denied"
                );
        }

        String statement = "";

        try {
            statement = "SELECT value FROM record_part WHERE part_id = " +
                "'" + this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            // Only the first column of the first row is returned, and any further rows are
            // ignored.
            if (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    return oi.nextObject();
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(t);
        }

        // This is reached when there is no row, when the row has no column, or after a logged
        // failure.
        settings.log(statement);
        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    * Update the value. The value must be an instance of the
    * underlying class type defined in its PartStructure.
    *
    * @param Serializable
    * @return void
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public void updateValue(Serializable value)
        throws org.osid.repository.RepositoryException {
        // Writing needs maintain permission on the owning asset, which is stricter than the view
        // permission the getters check.
        if (!settings.authorizedToMaintainAsset(this.assetId)) {
            throw new org.osid.repository.RepositoryException(
                "Permission denied"
                );
        }

        int result = -1;
        String statement = "";

        try {
            // Only String values are written. Any other type, null included, leaves result at -1
            // and fails below without touching the database.
            if ((value != null) && (value instanceof String)) {
                // fixup doubles single quotes so the value stays one SQL literal. The idString is
                // embedded exactly as stored.
                statement = 
                        "UPDATE record_part SET value = " + "'" +
                        fixup(((String) value)) + 
                        "'" + " WHERE part_id = " + "'" +
                        this.idString + 
                        "'";
                result = this.connection.executeUpdate(statement);
            }
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }

        // A count of 0 means no record_part row has this id. That case fails, as does -1 from a
        // skipped non-String value.
        if (result <= 0) {
            settings.log(statement);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }
    }

    /**
    *
    * Returns a PartStructure for this Part.
    *
    * @return PartStructure
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public org.osid.repository.PartStructure getPartStructure()
        throws org.osid.repository.RepositoryException {
        if (!settings.authorizedToViewAsset(this.assetId)) {
            throw new org.osid.repository.RepositoryException(
                "Permission denied"
                );
        }

        String statement = "";

        try {
            statement = 
                    "SELECT part_structure_id FROM record_part WHERE part_id = " +
                    "'" +
                    this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            if (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        // This local shadows the idString field. It holds the part structure id
                        // read from the row, not this Part's id.
                        String idString = ((String) o);
                        // The new PartStructure shares this Part's connection.
                        PartStructure ps = new PartStructure(idString,
                                this.connection);

                        return (ps);
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(t);
        }

        settings.log(statement);
        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    * Updates the DisplayName for this Entity.
    *
    * @param String
    * @return void
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown: {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR} or {@link
    * org.osid.repository.RepositoryException#NULL_ARGUMENT
    * NULL_ARGUMENT}
    */
    public void updateDisplayName(String displayName)
        throws org.osid.repository.RepositoryException {
        throw new org.osid.repository.RepositoryException(
            "Unimplemented method "
            );
    }

    // Doubles single quotes so the value can be embedded in SQL.
    private String fixup(String s)
        throws org.osid.repository.RepositoryException {
        // For "a'b'", the first quote at 1 gives "a''b'" and from becomes 3. The next quote at 4
        // gives "a''b''" and from becomes 6, after which no quote is found.
        String result = s;
        int pos = 0;
        int from = 0;

        try {
            while ((pos = result.indexOf("'", from)) != -1) {
                String head = result.substring(0, pos);
                String tail = result.substring(pos + 1);
                result = head + "''" + tail;
                // Moving from past both quotes just inserted keeps the loop from finding them
                // again, which guarantees it ends.
                from = pos + 2;
            }
        } catch (java.lang.Throwable t) {
            // A null input makes indexOf throw. That is logged here, and null is returned.
            settings.log(s);
            settings.log(t);
        }

        return (result);
    }
}
