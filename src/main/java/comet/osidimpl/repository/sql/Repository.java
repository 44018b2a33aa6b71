/*
 * Implements the OSID repository contract on top of a SQL connection, with the repository's rows
 * identified by the id string given at construction. Most methods build one SQL statement around
 * that id string, run it through the shared Connection and walk the returned rows column by
 * column, turning them into Types, Assets, RecordStructures or epoch-millisecond dates. Access
 * checks go through the Settings singleton before any statement runs, and the same singleton logs
 * each failing statement together with its Throwable. Errors surface as RepositoryException,
 * mostly OPERATION_FAILED, while type lookups report UNKNOWN_TYPE and single-asset lookups report
 * UNKNOWN_ID when no row matches. Every Asset and RecordStructure handed out receives this same
 * Connection, so they read from the store this repository queries.
 */
package comet.osidimpl.repository.sql;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.osid.repository.RepositoryException;
import org.osid.shared.Id;
import org.osid.shared.ObjectIterator;
import org.osid.shared.Properties;
import org.osid.shared.PropertiesIterator;
import org.osid.sql.Connection;
import org.osid.sql.ResultTable;
import org.osid.sql.RowIterator;
import org.osid.types.mit.AuthorSearchType;
import org.osid.types.mit.FullTextSearchType;
import org.osid.types.mit.KeywordSearchType;
import org.osid.types.mit.PartSearchType;

/**
 * Instances come from the protected constructor and hold only the id and the connection; every
 * other value is read from the database on each call, so nothing is cached between calls.
 */
public class Repository implements org.osid.repository.Repository {
    /**
     * Shared singleton that supplies the id manager, the authorization checks and the logging used
     * by every method.
     */
    private Settings settings = Settings.getInstance();
    private org.osid.repository.RepositoryManager repositoryManager = null;
    /**
     * Resolved once from idString in the constructor and used only for authorization checks and
     * getId.
     */
    private Id repositoryId = null;
    /**
     * Raw id string spliced into each repository_id condition; queries depend on it matching the
     * stored key exactly.
     */
    private String idString = null;
    
    private String[] tokens = null;
    private int numTokens = 0;

    /**
     * Shared by every query here and passed on to each Asset and RecordStructure this class
     * creates.
     */
    private Connection connection = null;

    /**
     * Converts each result row into one Type by column position: 0 is authority, 1 domain, 2
     * keyword, 3 description; columns past the fourth are ignored. Callers must select the four
     * columns in that order. A row whose column is not a String keeps an empty string there, so
     * the row ("auth", null, "kw", "text") yields Type("auth", "", "kw", "text"). An empty table
     * gives an empty Vector.
     */
    private Vector tableToTypes(ResultTable table) throws RepositoryException {
	String statement = "";

	Vector result = new Vector();

	try {
	    RowIterator rowIterator = table.getRows();

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		// Advances for every column, String or not, so a null in one column does not shift the
		// later values into the wrong field.
		int position = 0;
		String authority = "";
		String domain = "";
		String keyword = "";
		String description = "";

		while (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			if (position == 0) authority = (String) o;
			else if (position == 1) domain = (String) o;
			else if (position == 2) keyword = (String) o;
			else if (position == 3) description = (String) o;
		    }

		    position++;
		}

		result.addElement(new Type(authority, domain, keyword, description));
	    }

	    return result;
	} catch (Throwable t) {
	    settings.log(t);
	    settings.debugTrace(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Resolving the id can fail for a malformed string; in that case the failure is logged and no
     * instance is returned.
     */
    protected Repository(String idString, Connection connection) throws RepositoryException {
	try {
	    this.idString = idString;
	    this.repositoryId = settings.getIdManager().getId(idString);

	    this.connection = connection;
	} catch (Throwable t) {
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }
    
    /**
     * Gets a human understandable name for the calling Repository.
     *
     * @return a human readable name of the Repository
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public String getDisplayName() throws RepositoryException {
	String statement = "";

	try {
	    // The repository table is keyed by repository_id, so at most one matching row is expected.
	    statement = "SELECT display_name FROM repository WHERE repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);
	
	    RowIterator rowIterator = table.getRows();

	    // Returns the first row whose first column is a String; rows holding null or another type
	    // are passed over.
	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
		
		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) return (String) o;
		}
	    }
	} catch (Throwable t) {
	    // Query errors are logged but not rethrown here; control falls through to the
	    // OPERATION_FAILED below, the same result as when no row matched.
	    settings.log(statement);
	    settings.log(t);
	}

	throw new RepositoryException(RepositoryException.OPERATION_FAILED);
    }

   
    /***
     * Changes the human understandable name of the calling Repository.
     *
     * @param displayName a human readable name of the Repository
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public void updateDisplayName(String displayName) throws RepositoryException {
	// The null check comes before the authorization check, so a null name reports NULL_ARGUMENT
	// even to a caller without rights.
	if (displayName == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	if (settings.authorizedToMaintainRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	int result = -1;

	String statement = "";

	try {
	    // escape doubles any single quote in the new name so it stays inside its quoted literal.
	    statement = "UPDATE repository SET display_name = '" + escape(displayName) + "' WHERE repository_id = '" + idString + "';";

	    result = connection.executeUpdate(statement);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// A count of zero means no repository row had this id, which is reported as OPERATION_FAILED
	// rather than UNKNOWN_ID.
	if (result == 0) throw new RepositoryException(RepositoryException.OPERATION_FAILED);
    }

    /**
     * Gets the description for the calling Repository.
     *
     * @return a description of the Repository
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public String getDescription() throws RepositoryException {
	String statement = "";

	try {
	    // Same lookup as getDisplayName but reading the description column; the first String in
	    // the first column wins.
	    statement = "SELECT description FROM repository WHERE repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);
	
	    RowIterator rowIterator = table.getRows();

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
		
		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) return (String) o;
		}
	    }
	} catch (Throwable t) {
	    // Errors are logged and fall through to the OPERATION_FAILED throw below.
	    settings.log(statement);
	    settings.log(t);
	}

	throw new RepositoryException(RepositoryException.OPERATION_FAILED);
    }


    /***
     * Changes the human understandable description of the calling Repository.
     *
     * @param description the Repository's description
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public void updateDescription(String description) throws RepositoryException {
	if (description == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	// Only callers allowed to maintain this repository may change its description.
	if (settings.authorizedToMaintainRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	int result = -1;

	String statement = "";

	try {
	    statement = "UPDATE repository SET description = '" + escape(description) + "' WHERE repository_id = '" + idString + "';";

	    result = connection.executeUpdate(statement);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// Zero updated rows means the repository row is missing.
	if (result == 0) throw new RepositoryException(RepositoryException.OPERATION_FAILED);
    }
    

    /**
     * Gets the Id of this Repository.
     *
     * @return the Id
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public Id getId() throws RepositoryException {
	// Returns the Id resolved in the constructor without touching the database.
	return repositoryId;
    }

    /**
     * Gets the repository type of the calling repository.
     *
     * @return the type
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.shared.Type getType() throws RepositoryException {
	String statement = "";

	try {
	    // Joins the repository row to repository_type through its type key and selects the four
	    // columns tableToTypes expects, in its order.
	    statement = "SELECT repository_type.authority, repository_type.domain, repository_type.keyword, repository_type.descr FROM repository, repository_type WHERE repository.type = repository_type.repository_type_key AND repository.repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    Vector v = tableToTypes(table);

	    // With no matching row the Vector is empty and elementAt(0) throws, which the catch below
	    // turns into OPERATION_FAILED.
	    return (org.osid.shared.Type) v.elementAt(0);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Create an Asset with the given display name, description, Type and Id string.
     *
     * @param displayName a human readable name
     * @param description a description of the asset
     * @param assetType the asset Type
     * @param idString the Id string of the new asset
     *
     * @return an asset
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.Asset createAsset2(String displayName, String description, org.osid.shared.Type assetType, String idString) throws RepositoryException {
	// idString is not part of this null check; only the name, description and type must be
	// present.
	if ((displayName == null) || (description == null) || (assetType == null)) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	String assetTypeKey = "";

	try {
	    // Confirms the type exists in asset_type and gets its key; an unknown type stops creation
	    // with UNKNOWN_TYPE before any write.
	    assetTypeKey = checkForKnownAssetTypes(assetType);
	} catch (RepositoryException rex) {
	    // Rethrows with the same message, so the caller still sees UNKNOWN_TYPE or
	    // OPERATION_FAILED as raised by the lookup.
	    throw new RepositoryException(rex.getMessage());
	}

	// Authorization is checked after the type lookup, so an unknown type is reported before a
	// permission failure.
	if (settings.authorizedToMaintainRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);
	    
	String statement = "";

	try {
	    // The parameter idString shadows the field; this.idString fills the repository_id column
	    // while the parameter becomes the asset_id. The type key is appended without quotes, as
	    // read from asset_type.
	    statement = "INSERT INTO asset (asset_id, display_name, description, repository_id, asset_type) VALUES ('"+escape(idString)+"',"+"'"+escape(displayName)+"',"+"'"+escape(description)+"',"+"'"+this.idString+"',"+assetTypeKey+");";

	    connection.executeUpdate(statement);

	    // The Asset is built from the values just inserted rather than read back, so no second
	    // query is made.
	    return new Asset(idString, displayName, connection);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Create an Asset with the given display name, description, and Type.
     *
     * @param displayName a human readable name
     * @param description a description of the asset
     * @param assetType the asset Type
     *
     * @return an asset
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.Asset createAsset(String displayName, String description, org.osid.shared.Type assetType) throws RepositoryException {
	if ((displayName == null) || (description == null) || (assetType == null)) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	String assetTypeKey = "";

	try {
	    // Same type validation as createAsset2; the key found here is written into the asset_type
	    // column.
	    assetTypeKey = checkForKnownAssetTypes(assetType);
	} catch (RepositoryException rex) {
	    throw new RepositoryException(rex.getMessage());
	}

	if (settings.authorizedToMaintainRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);
	    
	String statement = "";

	try {
	    // A fresh Id comes from the id manager, so callers of this variant cannot choose the asset
	    // id.
	    Id id = settings.getIdManager().createId();

	    // Local variable shadowing the field; from here on, plain idString means the new asset's
	    // id.
	    String idString = id.getIdString();

	    // The generated id is inserted without escape, while the display name and description are
	    // escaped.
	    statement = "INSERT INTO asset (asset_id, display_name, description, repository_id, asset_type) VALUES ('"+idString+"',"+"'"+escape(displayName)+"',"+"'"+escape(description)+"',"+"'"+this.idString+"',"+assetTypeKey+");";

	    connection.executeUpdate(statement);

	    // The update count is not checked here; a failed insert is reported only if executeUpdate
	    // throws.
	    return new Asset(idString, displayName, connection);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }


    /**
     * Permanently removes a complete Asset and all its contents.
     *
     * @param assetId the Id of the asset
     * 
     * @throws RepositoryException if the operation cannot be completed
     */
    public void deleteAsset(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	// Either right is enough: maintaining this repository or maintaining the asset itself.
	// Permission is denied only when both checks fail.
	if ((settings.authorizedToMaintainRepository(repositoryId) == false) && (settings.authorizedToMaintainAsset(assetId) == false)) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	int result = -1;

	String statement = "";

	try {
	    statement = "DELETE FROM asset WHERE asset_id = '"+escape(assetId.getIdString())+"';";

	    result = connection.executeUpdate(statement);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// Zero deleted rows means no asset had that id, reported as UNKNOWN_ID.
	if (result == 0) throw new RepositoryException(RepositoryException.UNKNOWN_ID);
    }

    /**
     * Gets all the Assets in the calling Repository.
     *
     * @return an AssetIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.AssetIterator getAssets() throws RepositoryException {
	Vector result = new Vector();

	String statement = "";

	try {
	    // Selects the id first and the display name second; the loop below relies on that column
	    // order.
	    statement = "SELECT asset_id, display_name FROM asset WHERE repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    // A row is used only when both columns are Strings; otherwise it is skipped without error.
	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			Id id = settings.getIdManager().getId(idString);

			if (objectIterator.hasNextObject() == true) {
			    o = objectIterator.nextObject();

			    if (o instanceof String == true) {
				String displayName = (String) o;

				// Assets the caller may not view are left out quietly, so an unauthorized caller
				// gets a shorter list rather than PERMISSION_DENIED.
				if (settings.authorizedToViewAsset(id) == true) result.addElement(new Asset(idString, displayName, connection));
			    }
			}
		    }
		}
	    }
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// With no rows, or none visible, the iterator is empty rather than an error.
	return new AssetIterator(result);
    }

    /**
     * Gets all the Assets in the calling Repository with the given type.
     *
     * @return an AssetIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.AssetIterator getAssetsByType(org.osid.shared.Type assetType) throws RepositoryException {
	if (assetType == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	String assetTypeKey = "";

	try {
	    // Fails with UNKNOWN_TYPE before querying when the type is not registered; the key itself
	    // is not used by the query below.
	    assetTypeKey = checkForKnownAssetTypes(assetType);
	} catch (RepositoryException rex) {
	    throw new RepositoryException(rex.getMessage());
	}

	Vector result = new Vector();

	String statement = "";

	try {
	    // Matches assets by joining to asset_type on authority, domain and keyword; the type
	    // description plays no part in the match.
	    statement = "SELECT asset.asset_id, asset.display_name FROM asset, asset_type WHERE repository_id = '"+this.idString+"' " + "AND asset.asset_type = asset_type.asset_type_key " + "AND asset_type.authority = '"+escape(assetType.getAuthority())+"' " + "AND asset_type.domain = '"+escape(assetType.getDomain())+"' " + "AND asset_type.keyword = '"+escape(assetType.getKeyword())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			Id id = settings.getIdManager().getId(idString);

			if (objectIterator.hasNextObject() == true) {
			    o = objectIterator.nextObject();

			    if (o instanceof String == true) {
				String displayName = (String) o;

				// The same per-asset view filter as getAssets applies, so hidden assets are
				// silently dropped.
				if (settings.authorizedToViewAsset(id) == true) result.addElement(new Asset(idString, displayName, connection));
			    }
			}
		    }
		}
	    }
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	return new AssetIterator(result);
    }    


    /**
     * Gets a list of asset types supported by the repository.
     *
     * @return a TypeIterator
     *
     * @throws RepositoryException if the service cannot be provided
     */
    public org.osid.shared.TypeIterator getAssetTypes() throws RepositoryException {
	String statement = "";

	try {
	    // Lists only the asset types linked to this repository through repository_asset_type, not
	    // every row of asset_type.
	    statement = "SELECT asset_type.authority, asset_type.domain, asset_type.keyword, asset_type.descr FROM asset_type, repository_asset_type WHERE repository_asset_type.asset_type_key = asset_type.asset_type_key AND repository_asset_type.repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    // Each linked type row becomes a Type; none linked gives an empty iterator.
	    Vector v = tableToTypes(table);

	    return new TypeIterator(v);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }
    

    /**
     * Lists the structure types supported by the calling Repository.
     *
     * @return a RecordStructureIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.RecordStructureIterator getRecordStructures() throws RepositoryException {
	// Needs view rights on the repository itself, unlike getAssets, which filters per asset.
	if (settings.authorizedToViewRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	Vector result = new Vector();

	String statement = "";

	try {
	    // All structures linked to this repository are returned, whatever asset type they are tied
	    // to.
	    statement = "SELECT record_structure_id FROM repository_structure WHERE repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			// Each RecordStructure gets only its id and the shared connection; its own details are
			// read through that connection.
			result.addElement(new RecordStructure(idString, connection));
		    }
		}
	    }
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	return new RecordStructureIterator(result);
    }
    

    public org.osid.repository.RecordStructureIterator getRecordStructuresByType(org.osid.shared.Type recordStructureType) throws RepositoryException {
	throw new RepositoryException(RepositoryException.UNIMPLEMENTED);
    }

    /**
     * Returns a list of RecordStructures that apply for an Asset of
     * the given Type.
     *
     * @return a RecordStructureIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.RecordStructureIterator getMandatoryRecordStructures(org.osid.shared.Type assetType) throws RepositoryException {
	if (assetType == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
	// Null is rejected first, then view rights on the repository, then the type is resolved to its
	// key.
	if (settings.authorizedToViewRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String assetTypeKey = "";

	try {
	    assetTypeKey = checkForKnownAssetTypes(assetType);
	} catch (RepositoryException rex) {
	    throw new RepositoryException(rex.getMessage());
	}

	Vector result = new Vector();

	String statement = "";

	try {
	    // Narrows repository_structure to rows whose asset_type_id equals the key found by
	    // checkForKnownAssetTypes.
	    statement = "SELECT record_structure_id FROM repository_structure WHERE repository_id = '"+this.idString+"'" + " AND asset_type_id = '"+assetTypeKey+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			settings.getIdManager().getId(idString);

			// Rows whose first column is not a String are skipped, as in getRecordStructures.
			result.addElement(new RecordStructure(idString, connection));
		    }
		}
	    }
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	return new RecordStructureIterator(result);
    }

    /**
     * Gets a list search types supported by the repository.
     *
     * @return a TypeIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.shared.TypeIterator getSearchTypes() throws RepositoryException {
	String statement = "";

	try {
	    // Search types linked to this repository through repository_search_type; getAssetsBySearch
	    // recognises four of them.
	    statement = "SELECT search_type.authority, search_type.domain, search_type.keyword, search_type.descr FROM search_type, repository_search_type WHERE repository_search_type.search_type_key = search_type.type_key AND repository_search_type.repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    Vector v = tableToTypes(table);

	    return new TypeIterator(v);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Not supported by this implementation.
     *
     * @return never returns
     *
     * @throws RepositoryException always
     */
    public PropertiesIterator getProperties() throws RepositoryException {
	throw new RepositoryException(RepositoryException.UNIMPLEMENTED);
    }

    /**
     * Not supported by this implementation.
     *
     * @param propertiesType a Properties type
     *
     * @return never returns
     *
     * @throws RepositoryException always
     */
    public Properties getPropertiesByType(org.osid.shared.Type propertiesType) throws RepositoryException {
	throw new RepositoryException(RepositoryException.UNIMPLEMENTED);
    }

    /**
     * Not supported by this implementation.
     *
     * @return never returns
     *
     * @throws RepositoryException always
     */
    public org.osid.shared.TypeIterator getPropertyTypes() throws RepositoryException {
	throw new RepositoryException(RepositoryException.UNIMPLEMENTED);
    }


    /**
     * Gets a list status types defined for an Asset.
     *
     * @return a TypeIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.shared.TypeIterator getStatusTypes() throws RepositoryException {
	String statement = "";

	try {
	    // Status types linked to this repository; getStatus reads an asset's status from the same
	    // status_type table.
	    statement = "SELECT status_type.authority, status_type.domain, status_type.keyword, status_type.descr FROM status_type, repository_status_type WHERE repository_status_type.status_type_key = status_type.type_key AND repository_status_type.repository_id = '"+this.idString+"';";

	    ResultTable table = connection.executeQuery(statement);

	    Vector v = tableToTypes(table);

	    return new TypeIterator(v);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }
 
    /**
     * Gets the current status of an Asset.
     *
     * @param assetId the Id of an asset
     *
     * @return a status type
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.shared.Type getStatus(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
	// View rights on the asset are required; the asset need not belong to this repository for the
	// query to match.
	if (settings.authorizedToViewAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String statement = "";

	try {
	    // Joins the asset's status_type_id to status_type.type_key; validateAsset and
	    // invalidateAsset write the values this join reads.
	    statement = "SELECT status_type.authority, status_type.domain, status_type.keyword, status_type.descr FROM status_type, asset WHERE asset.status_type_id = status_type.type_key AND asset.asset_id = '"+escape(assetId.getIdString())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    Vector v = tableToTypes(table);

	    // An asset with no matching status row leaves the Vector empty, and the resulting
	    // exception becomes OPERATION_FAILED.
	    return (org.osid.shared.Type) v.elementAt(0);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Validates an Asset.
     *
     * @param assetId an Id
     *
     * @return true if valid, false otherwise
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public boolean validateAsset(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	// Maintain rights on the asset are checked here; getAsset below also requires view rights.
	if (settings.authorizedToMaintainAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	int result = -1;
	String statement = "";
	boolean valid = true;

	try {
	    // Errors from getAsset, including UNKNOWN_ID and PERMISSION_DENIED, are caught below and
	    // reported as OPERATION_FAILED.
	    org.osid.repository.Asset asset = getAsset(assetId);

	    String displayName = asset.getDisplayName();

	    // A name that is null or only whitespace fails, so "  " trims to length 0 and marks the
	    // asset invalid.
	    if ((displayName == null) || (displayName.trim().length() == 0)) {
		settings.log("VALIDATION FAILURE: DisplayName");
		valid = false;
	    }

	    String description = asset.getDescription();

	    // Both checks always run, so when name and description are both blank, two failures are
	    // logged.
	    if ((description == null) || (description.trim().length() == 0)) {
		settings.log("VALIDATION FAILURE: Description");
		valid = false;
	    }

	    // The outcome is stored as a status key: valid assets get asset_status_valid, others
	    // asset_status_incomplete.
	    if (valid) {
		statement = "UPDATE asset SET status_type_id = 'asset_status_valid' WHERE asset_id = '"+escape(assetId.getIdString())+"';";

		result = connection.executeUpdate(statement);
	    } else {
		statement = "UPDATE asset SET status_type_id = 'asset_status_incomplete' WHERE asset_id = '"+escape(assetId.getIdString())+"';";

		result = connection.executeUpdate(statement);
	    } 
	} catch (Throwable t) {
	    settings.log(t);
	    settings.debugTrace(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// Zero updated rows means the asset row disappeared between the read and the update.
	if (result == 0) throw new RepositoryException(RepositoryException.OPERATION_FAILED);

	// An invalid asset still returns normally with false; only database errors throw.
	return valid;
    }

    /**
     * Flags an existing Asset as being invalid.
     *
     * @param assetId an Id
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public void invalidateAsset(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	if (settings.authorizedToMaintainAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	int result = -1;
	String statement = "";

	try {
	    // Writes the same incomplete status key that validateAsset uses for a failed validation.
	    statement = "UPDATE asset SET status_type_id = 'asset_status_incomplete' WHERE asset_id = '"+escape(assetId.getIdString())+"';";

	    result = connection.executeUpdate(statement);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	// Zero updated rows means no asset had the given id, reported as OPERATION_FAILED here.
	if (result == 0) throw new RepositoryException(RepositoryException.OPERATION_FAILED);
    }

    /**
     * Gets the Asset with the given Id.
     *
     * @param assetId the Id of an asset
     *
     * @return an asset
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.Asset getAsset(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	if (settings.authorizedToViewAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String statement = "";

	try {
	    // Looks the asset up by id alone, selecting id then display name for the checks below.
	    statement = "SELECT asset_id, display_name FROM asset WHERE asset_id = '"+escape(assetId.getIdString())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    // Only the first row is read; an id is expected to match at most one asset.
	    if (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			settings.getIdManager().getId(idString);

			if (objectIterator.hasNextObject() == true) {
			    o = objectIterator.nextObject();

			    if (o instanceof String == true) {
				String displayName = (String) o;

				// Returns as soon as both columns are Strings; any other shape falls through to
				// UNKNOWN_ID.
				return new Asset(idString, displayName, connection);
			    }
			}
		    }
		}
	    }
	} catch (Throwable t) {
	    // Only the Throwable is logged on a query error; the statement is logged only on the
	    // UNKNOWN_ID path below.
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	settings.log(statement);

	// Reached when no row matched or its columns were not Strings.
	throw new RepositoryException(RepositoryException.UNKNOWN_ID);
    }

    /**
     * Gets the Asset with the given Id at the given version time in milliseconds.
     *
     * @param assetId the Id of an asset
     * @param date the version time in milliseconds
     *
     * @return an asset
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.Asset getAssetByDate(Id assetId, long date) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	if (settings.authorizedToViewAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String statement = "";

	try {
	    // Timestamp.toString renders the millisecond value in the JVM's default time zone as
	    // yyyy-mm-dd hh:mm:ss.f, so 0 with a UTC default becomes '1970-01-01 00:00:00.0' and must
	    // equal the stored version_date text exactly.
	    statement = "SELECT asset_id, display_name FROM asset WHERE asset_id = '"+escape(assetId.getIdString())+"' " + "AND version_date = '"+new java.sql.Timestamp(date)+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    // As in getAsset, only the first matching row is used; no match ends in UNKNOWN_ID.
	    if (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String idString = (String) o;

			settings.getIdManager().getId(idString);

			if (objectIterator.hasNextObject() == true) {
			    o = objectIterator.nextObject();

			    if (o instanceof String == true) {
				String displayName = (String) o;

				return new Asset(idString, displayName, connection);
			    }
			}
		    }
		}
	    }
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	throw new RepositoryException(RepositoryException.UNKNOWN_ID);
    }


    /**
     * Gets the version dates for a given Asset.
     *
     * @param assetId the Id of an asset
     *
     * @return a LongValueIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.shared.LongValueIterator getAssetDates(Id assetId) throws RepositoryException {
	if (assetId == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	if (settings.authorizedToViewAsset(assetId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	Vector result = new Vector();

	String statement = "";

	try {
	    // Collects the version_date of every row with this asset id.
	    statement = "SELECT version_date FROM asset WHERE asset_id = '"+escape(assetId.getIdString())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    // Only values that are java.util.Date, which includes the java.sql date and timestamp
		    // classes, are kept; nulls are skipped.
		    if (o instanceof Date == true) {
			Date date = (Date) o;

			// Each date becomes its epoch milliseconds, the same unit getAssetByDate takes.
			result.addElement(new Long(date.getTime()));
		    }
		}
	    }

	    // An asset with no dated rows gives an empty iterator rather than UNKNOWN_ID.
	    return new LongValueIterator(result);
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    /**
     * Matches the update methods above, which write display name, description and status.
     */
    public boolean supportsUpdate() throws RepositoryException {
	return true;
    }

    public boolean supportsVersioning() throws RepositoryException {
	return false;
    }

    private boolean matchSearch(String criterion) throws RepositoryException {
	for (int j = 0; j < numTokens; j++) {
	    int criterionLength = criterion.length();

	    String nextToken = tokens[j].trim().toLowerCase();

	    int tokenLength = nextToken.length();

	    if (tokenLength > criterionLength) return false;

	    int endPosition = criterionLength - tokenLength;

	    for (int startPosition = 0; startPosition <= endPosition; startPosition++) {
		String nextSubstring = criterion.substring(startPosition, startPosition + tokenLength);

		if (nextSubstring.toLowerCase().equals(nextToken) == true) return true;
	    }
	}

	return false;
    }

    /**
     * Get a collection of Assets matching the given search criterion.
     *
     * @param searchCriteria some serializable object
     * @param searchType a search type
     * @param searchProperties a set of search properties
     *
     * @return an AssetIterator
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public org.osid.repository.AssetIterator getAssetsBySearch(Serializable searchCriteria, org.osid.shared.Type searchType, Properties searchProperties) throws RepositoryException {
	if (searchCriteria == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	// Only String criteria are accepted; any other Serializable fails with OPERATION_FAILED before
	// authorization is checked.
	if (searchCriteria instanceof String != true) {
	    settings.log("Search criteria cannot be cast to a string");

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	} 
	
	String criteria = (String) searchCriteria;

	// Needs view rights on the repository; each matching asset is also filtered by its own view
	// right further down.
	if (settings.authorizedToViewRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String criteriaPartStructureId = null;

	// Part searches carry the part structure id before "::" in the criteria
	if (searchType.isEqual(new PartSearchType()) == true) {
	    // A part search without the separator cannot name a structure and fails at once.
	    if (criteria.indexOf("::") == -1) throw new RepositoryException(RepositoryException.OPERATION_FAILED);

	    // Splits at the first separator, so "title::a::b" gives structure id "title" and criteria
	    // "a::b".
	    criteriaPartStructureId = criteria.substring(0, criteria.indexOf("::"));

	    criteria = criteria.substring(criteria.indexOf("::") + 2);
	}

	Vector results = new Vector();

	String statement = "";

	try {
	    // Each search type picks which record_part rows are searched: author and keyword use fixed
	    // part structure ids, a part search uses the id taken from the criteria, and full text
	    // searches every part.
	    if (searchType.isEqual(new AuthorSearchType()) == true) {
		// LIKE with % on both sides matches the criteria anywhere in the value; escape only
		// doubles quotes, so % or _ typed in the criteria act as LIKE wildcards.
		statement = "SELECT record_id FROM record_part WHERE value LIKE '%"+escape(criteria)+"%' AND part_structure_id = 'NarraVision.Creator.PartStructureId';";
	    } else if (searchType.isEqual(new KeywordSearchType()) == true) {
   		statement = "SELECT record_id FROM record_part WHERE value LIKE '%"+escape(criteria)+"%' AND part_structure_id = 'NarraVision.Keywords.PartStructureId';";
	    } else if (searchType.isEqual(new PartSearchType()) == true) {
		statement = "SELECT record_id FROM record_part WHERE value LIKE '%"+escape(criteria)+"%' AND part_structure_id = '"+escape(criteriaPartStructureId)+"';";	
	    } else if (searchType.isEqual(new FullTextSearchType()) == true) {
		statement = "SELECT record_id FROM record_part WHERE value LIKE '%"+escape(criteria)+"%';";	
	    } else {
		// Thrown inside the try; the catch below rethrows with the same message, so the caller
		// still sees UNKNOWN_TYPE.
		throw new RepositoryException(RepositoryException.UNKNOWN_TYPE);
	    }

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();	

	    // Each matching record id triggers a second query that finds the asset owning it.
	    while (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    if (o instanceof String == true) {
			String recordIdString = (String) o;

			// Reuses statement for the inner query; the asset join keeps only assets whose
			// repository_id is this repository, so records owned elsewhere give no row.
			statement = "SELECT asset_record.asset_id, asset.display_name FROM asset_record, asset WHERE asset_record.record_id = '"+escape(recordIdString)+"' AND asset_record.asset_id = asset.asset_id AND asset.repository_id = '"+this.idString+"';";

			ResultTable table2 = connection.executeQuery(statement);

			RowIterator rowIterator2 = table2.getRows();

			// Only the first owning asset per record is taken.
			if (rowIterator2.hasNextRow() == true) {
			    ObjectIterator objectIterator2 = rowIterator2.nextRow().getColumns();

			    if (objectIterator2.hasNextObject() == true) {
				Object o2 = objectIterator2.nextObject();

				if (o2 instanceof String == true) {
				    String assetIdString = (String) o2;

				    Id id = settings.getIdManager().getId(assetIdString);

				    if (objectIterator2.hasNextObject() == true) {
					o2 = objectIterator2.nextObject();

					if (o2 instanceof String == true) {
					    String displayName = (String) o2;

					    // Assets the caller cannot view are dropped without error.
					    if (settings.authorizedToViewAsset(id) == true) results.addElement(new Asset(assetIdString, displayName, connection));
					}
				    }
				}
			    }
			}
		    }
		}
	    }

	    return new AssetIterator(results);
	} catch (Throwable t) {
	    settings.log(t);
	    settings.debugTrace(t);

	    // Unlike most methods here, the original message is kept, so a code like UNKNOWN_TYPE or
	    // OPERATION_FAILED survives the rethrow.
	    throw new RepositoryException(t.getMessage());
	}
    }

    /**
     * Copies the asset to the calling Repository.
     *
     * @param asset the Asset to copy
     *
     * @return the Id of the new Asset
     *
     * @throws RepositoryException if the operation cannot be completed
     */
    public Id copyAsset(org.osid.repository.Asset asset) throws RepositoryException {
	if (asset == null) throw new RepositoryException(RepositoryException.NULL_ARGUMENT);

	// The caller must be able to view the source asset and, next, to maintain this repository.
	if (settings.authorizedToViewAsset(asset.getId()) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	if (settings.authorizedToMaintainRepository(repositoryId) == false) throw new RepositoryException(RepositoryException.PERMISSION_DENIED);

	String statement = "";

	try {
	    // The copy always gets a new id from the id manager, so source and copy never share an
	    // asset_id.
	    Id newId = settings.getIdManager().createId();

	    String newAssetIdString = newId.getIdString();

	    // INSERT ... SELECT copies the listed columns from the source row in one statement,
	    // replacing only the id and repository_id; status_type_id is not among the columns, so the
	    // source status is not carried over.
	    statement = "INSERT INTO asset (asset_id, display_name, description, repository_id, asset_type, effective_date, expiration_date, version_date, content_id, content_structure_id) SELECT '"+newAssetIdString+"', display_name, description, '"+this.idString+"', asset_type, effective_date, expiration_date, version_date, content_id, content_structure_id FROM asset WHERE asset_id = '"+escape(asset.getId().getIdString())+"';";

	    connection.executeUpdate(statement);

	    // Returns the generated id; the Asset object itself is not built here.
	    return newId;
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);

	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}
    }

    private String checkForKnownRepositoryTypes(org.osid.shared.Type type) throws RepositoryException {
	String statement = "";

	boolean found = false;

	String typeKey = "";

	try {
	    statement = "SELECT repository_type_key FROM repository_type WHERE " + " authority = '"+escape(type.getAuthority())+"'" + " AND domain = '"+escape(type.getDomain())+"'" + " AND keyword = '"+escape(type.getKeyword())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();

	    if (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    typeKey = o.toString();

		    found = true;
		}
	    } 
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);
	    
	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	if (found == false) {
	    settings.log(statement);

	    throw new RepositoryException(RepositoryException.UNKNOWN_TYPE);
	}
	
	return typeKey;
    }

    /**
     * Resolves a Type to its asset_type_key by matching authority, domain and keyword; the type
     * description is not compared. Callers use the result either unquoted in an INSERT or quoted
     * in a WHERE clause.
     */
    private String checkForKnownAssetTypes(org.osid.shared.Type type) throws RepositoryException {
	String statement = "";

	boolean found = false;

	String typeKey = "";

	try {
	    // All three parts of the type are escaped before being placed in quoted literals.
	    statement = "SELECT asset_type_key FROM asset_type WHERE " + " authority = '"+escape(type.getAuthority())+"'" + " AND domain = '"+escape(type.getDomain())+"'" + " AND keyword = '"+escape(type.getKeyword())+"';";

	    ResultTable table = connection.executeQuery(statement);

	    RowIterator rowIterator = table.getRows();

	    // The first row wins if several asset_type rows share the same authority, domain and
	    // keyword.
	    if (rowIterator.hasNextRow() == true) {
		ObjectIterator objectIterator = rowIterator.nextRow().getColumns();

		if (objectIterator.hasNextObject() == true) {
		    Object o = objectIterator.nextObject();

		    // toString lets the key be any column type, for example an integer key 7 becomes "7".
		    typeKey = o.toString();

		    found = true;
		}
	    } 
	} catch (Throwable t) {
	    settings.log(statement);
	    settings.log(t);
	    
	    // Query failure is OPERATION_FAILED, kept apart from the UNKNOWN_TYPE raised below for a
	    // type that simply has no row.
	    throw new RepositoryException(RepositoryException.OPERATION_FAILED);
	}

	if (found == false) {
	    settings.log(statement);

	    // No row means the type is not registered, reported as UNKNOWN_TYPE after logging the
	    // lookup.
	    throw new RepositoryException(RepositoryException.UNKNOWN_TYPE);
	}
	
	return typeKey;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escape(String value) {
	// Null passes through unchanged, so the concatenation that follows inserts the text null.
	if (value == null) return null;

	// Each quote is doubled: O'Brien becomes O''Brien, which SQL reads back as O'Brien inside
	// quotes.
	return value.replace("'", "''");
    }
}
