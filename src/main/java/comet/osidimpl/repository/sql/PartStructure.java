package comet.osidimpl.repository.sql;

import java.util.Vector;

import org.osid.shared.Id;

/**
*
* A PartStructure specifies what kind of value a Part may hold,
* and indicates whether the Part itself is required from any
* Asset of the related RecordStructure.   Since a PartStructure
* is itself of a certain type, the underlying value of a Part
* will be of the class type <BR>Part;<BR>
* defined by the PartStructure.
*
*
* @package comet.osidimpl.repository.sql
*/
public class PartStructure implements org.osid.repository.PartStructure {
    /**
     * A PartStructure is addressed only by its part_structure_id string. Each getter queries the
     * database on every call.
     */
    private Settings settings = Settings.getInstance();

    private String displayName = null;

    private String description = null;

    private org.osid.sql.Connection connection = null;

    private String idString = null;

    private Id id = null;

    /**
     * Builds one Type per row from column positions 0 to 3. A non-String column still advances the
     * count and leaves its slot as "", and columns past the fourth are ignored. An empty table
     * yields an empty vector.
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
    * The constructor for the PartStructure interface.
    *
    * @return none
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    protected PartStructure(String idString, org.osid.sql.Connection con)
        throws org.osid.repository.RepositoryException {
        // Failures from the Id manager are logged and rethrown as a RepositoryException.
        try {
            this.idString = idString;
            // The Id is resolved once. Queries below embed the raw idString instead.
            this.id = settings.getIdManager().getId(this.idString);
            this.connection = con;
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
                    "SELECT display_name FROM part_structure WHERE part_structure_id = " +
                    "'" +
                    this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            // Only the first row is read. A missing row, or a first column that is not a String,
            // falls through to "Operation failed".
            if (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        return ((String) o);
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            // Errors are logged and swallowed so that every failure reaches the single throw
            // below.
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    * Returns a String that is the Description for this
    * Entity.
    *
    * @return String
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
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#UNKNOWN_ID
    * UNKNOWN_ID}
    */
    public String getDescription()
        throws org.osid.repository.RepositoryException {
        String result = "";
        String statement = "";

        try {
            statement = 
                    "SELECT description FROM part_structure WHERE part_structure_id = " +
                    "'" +
                    this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            // Same rule as getDisplayName: first row, first column, String only, otherwise
            // "Operation failed".
            if (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        return ((String) o);
                    }
                }
            }
        } catch (java.lang.Throwable t) {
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
    *
    * Returns the Type for this PartStructure.
    *
    * @return Type
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED}
    */
    public org.osid.shared.Type getType()
        throws org.osid.repository.RepositoryException {
        String statement = "";

        try {
            // The selected column order must stay authority, domain, keyword, descr, because
            // tableToTypes assigns fields by position.
            statement = 
                    "SELECT part_structure_type.authority, part_structure_type.domain, part_structure_type.keyword, part_structure_type.descr FROM part, part_structure_type WHERE part.type = part_structure_type.part_structure_type_key AND part.part_structure_id = '" + this.idString + "';";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            Vector v = tableToTypes(table);

            // Only the first row's Type is returned. With no rows, elementAt throws, and that is
            // caught and reported as "Operation failed".
            return ((org.osid.shared.Type) v.elementAt(0));
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    *
    * Returns an iterator over all possible values for valid
    * Parts associated with this PartStructure.  These values could
    * represent "cardinal" values, or may be discrete points along
    * a linear continuum.
    *
    * @return PartStructureIterator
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
    * PERMISSION_DENIED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public org.osid.repository.PartStructureIterator getPartStructures()
        throws org.osid.repository.RepositoryException {
        Vector vector = new Vector();
        String statement = "";

        try {
            // First finds this structure's container_id. The listing is then every part_structure
            // whose parent_id equals that container.
            statement = 
                    "SELECT container_id FROM part_structure WHERE part_structure_id = " +
                    "'" +
                    this.idString + "'" + ";";

            org.osid.sql.ResultTable table = this.connection.executeQuery(
                    statement
                    );
            org.osid.sql.RowIterator ri = table.getRows();

            // If there is no row, or container_id is not a String, an empty iterator is returned
            // rather than an error.
            if (ri.hasNextRow()) {
                org.osid.sql.Row r = ri.nextRow();
                org.osid.shared.ObjectIterator oi = r.getColumns();

                if (oi.hasNextObject()) {
                    Object o = oi.nextObject();

                    if (o instanceof String) {
                        String containerId = ((String) o);
                        statement = 
                                "SELECT part_structure_id FROM part_structure WHERE parent_id = " +
                                "'" +
                                containerId + "'" + ";";
                        table = this.connection.executeQuery(statement);
                        ri = table.getRows();

                        while (ri.hasNextRow()) {
                            r = ri.nextRow();
                            oi = r.getColumns();

                            if (oi.hasNextObject()) {
                                o = oi.nextObject();

                                if (o instanceof String) {
                                    String partIdString = ((String) o);
                                    // The Id returned here is not kept, and the constructor below
                                    // resolves the same id again. A failure in either aborts the
                                    // whole listing.
                                    this.settings.getIdManager()
                                                    .getId(partIdString);
                                    // Each child shares this structure's connection.
                                    PartStructure partStructure = new PartStructure(partIdString,
                                            this.connection);
                                    vector.addElement(partStructure);
                                }
                            }
                        }
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            // A failure partway through discards the structures already gathered, and nothing
            // partial is returned.
            settings.log(statement);
            settings.log(t);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }

        org.osid.repository.PartStructureIterator psi = new PartStructureIterator(vector);

        return (psi);
    }

    /**
    *
    * Returns the RecordStructure for this PartStructure.
    *
    * @return RecordStructure
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public org.osid.repository.RecordStructure getRecordStructure()
        throws org.osid.repository.RepositoryException {
        String statement = "";

        try {
            // The parent is read from the part table, not part_structure. Only the first matching
            // row is used.
            statement = 
                    "SELECT parent_id FROM part WHERE part_structure_id = " +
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

                    // A parent_id that is not a String (for example a null column) ends as
                    // "Operation failed".
                    if (o instanceof String) {
                        String idString = ((String) o);
                        RecordStructure rs = new RecordStructure(idString,
                                this.connection);

                        return (rs);
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    *
    * Returns true if Parts associated with this PartStructure are
    * always required in associated Assets and returns false
    * otherwise.
    *
    * @return boolean
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public boolean isMandatory() throws org.osid.repository.RepositoryException {
        String statement = "";

        try {
            statement = 
                    "SELECT mandatory_yes_no FROM part_structure WHERE part_structure_id = " +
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

                    // Only the exact lowercase "y" gives true, so "Y", "yes" or "n" all give
                    // false. A missing row or non-String column throws instead of returning false.
                    if (o instanceof String) {
                        String yesno = ((String) o);

                        return (yesno.equals("y"));
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    *
    * Returns true if Parts associated with this PartStructure
    * cannot be added or changed using the appropriate Asset
    * update method, because Parts associated with the
    * PartStructure are populated by the Repository.  This method
    * allows Owner and Creator to be updated but not
    * CreationDate, since CreationDate must be populated by the
    * Repository.  It returns false if Parts associated with the
    * PartStructure can be updated through the Asset.
    *
    * @return boolean
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public boolean isPopulatedByRepository()
        throws org.osid.repository.RepositoryException {
        String statement = "";

        try {
            statement = 
                    "SELECT populatedByRepository_yes_no FROM part_structure WHERE part_structure_id = " +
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

                    // Same rule as isMandatory: only "y" is true, and a missing or non-String
                    // value throws.
                    if (o instanceof String) {
                        String yesno = ((String) o);

                        return (yesno.equals("y"));
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    *
    * Returns true if Parts associated with this PartStructure may
    * be repeated in an Asset. Returns false if only one part of
    * this type is allowed for an Asset.
    *
    * @return boolean
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR}
    */
    public boolean isRepeatable()
        throws org.osid.repository.RepositoryException {
        String statement = "";

        try {
            statement = 
                    "SELECT repeatable_yes_no FROM part_structure WHERE part_structure_id = " +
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

                    // Same rule as isMandatory: only "y" is true, and a missing or non-String
                    // value throws.
                    if (o instanceof String) {
                        String yesno = ((String) o);

                        return (yesno.equals("y"));
                    }
                }
            }
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
        }

        throw new org.osid.repository.RepositoryException(
            "Operation failed "
            );
    }

    /**
    * Validates the given part with this PartStructure.
    *
    * @param Part
    * @return boolean
    *
    * @throws RepositoryException - An exception with one of
    * the following messages defined in
    * org.osid.repository.RepositoryException may be thrown:
    * {@link
    * org.osid.repository.RepositoryException#REPOSITORY_DOWN
    * REPOSITORY_DOWN} or {@link
    * org.osid.repository.RepositoryException#OPERATION_FAILED
    * OPERATION_FAILED} or {@link
    * org.osid.repository.RepositoryException#NULL_ARGUMENT
    * NULL_ARGUMENT} or {@link
    * org.osid.repository.RepositoryException#CONFIGURATION_ERROR
    * CONFIGURATION_ERROR} or {@link
    * org.osid.repository.RepositoryException#PERMISSION_DENIED
    * PERMISSION_DENIED}
    */
    public boolean validatePart(org.osid.repository.Part part)
        throws org.osid.repository.RepositoryException {
        return (true);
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
        // Renaming needs manager-level maintain permission, not the per-asset check used by Part.
        if (!settings.authorizedToMaintainManager()) {
            throw new org.osid.repository.RepositoryException(
                "Permission denied"
                );
        }

        int result = -1;
        String statement = "";

        try {
            // Quote the name as a SQL literal, doubling embedded single quotes.
            String quotedName = (displayName == null) ? "NULL"
                    : "'" + displayName.replace("'", "''") + "'";
            // A null displayName writes SQL NULL. The idString is embedded exactly as stored.
            statement = 
                    "UPDATE part_structure SET display_name = " + quotedName +
                    " WHERE part_structure_id = " + "'" +
                    this.idString + 
                    "'";
            result = this.connection.executeUpdate(statement);
        } catch (java.lang.Throwable t) {
            settings.log(statement);
            settings.log(t);
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }

        // A count of 0 means no part_structure row has this id, and that is reported as a failure.
        if (result == 0) {
            throw new org.osid.repository.RepositoryException(
                "Operation failed "
                );
        }
    }
}
