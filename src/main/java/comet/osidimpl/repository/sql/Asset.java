package comet.osidimpl.repository.sql;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.osid.repository.RepositoryException;
import org.osid.shared.Id;
import org.osid.sql.Connection;
import org.osid.sql.ResultTable;
import org.osid.sql.RowIterator;
import org.osid.types.mit.AnnotationAssetType;
import org.osid.types.mit.CollectionAssetType;

/**
 * An asset.
 * 
 * @see org.osid.repository.Asset
 * @see org.osid.repository.AssetIterator
 */
public class Asset
	implements org.osid.repository.Asset {

	/**
	 * Settings instance
	 */

	private Settings settings = Settings.getInstance ();

	/**
	 * RepositoryManager instance
	 */

	private org.osid.repository.RepositoryManager repositoryManager = null;

	/**
	 * Id of this asset
	 */

	private Id id = null;

    /**
	 * Id of this asset's repository
	 */

	private Id repositoryId = null;

	/**
	 * Id string of this asset
	 */

	private String idString = null;

	/**
	 * Connection to the database
	 */

	private Connection connection = null;

	/**
	 * Display name for this Asset.
	 */

	private String displayName = "";

	/**
	 * Collection asset type
	 */

	private org.osid.shared.Type collectionAssetType =
		new CollectionAssetType ();

	/**
	 * Annotation asset type
	 */

	private org.osid.shared.Type annotationAssetType =
		new AnnotationAssetType ();

	/**
	 * Doubles single quotes so a value can be placed inside a SQL string
	 * literal.
	 *
	 * @param value the value to escape
	 * @return the escaped value
	 */

	private static String escape (String value) {
		// Doubling single quotes keeps a value inside its SQL literal, so it's becomes it''s. Null
		// is returned as null, and string concatenation then writes the text null between the
		// quotes.
		return value == null ? null : value.replace ("'", "''");
	}

	/**
	 * Converts table of values to Type objects.
	 *
	 * @param table the table of values
	 * @return the Vector of Types
	 * @exception RepositoryException
	 */

	private Vector tableToTypes (ResultTable table)
		throws RepositoryException {

		// Convert the results of the query to types

		String statement = "";
		Vector result = new Vector ();

		try {
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				// Columns are taken by position: 0 authority, 1 domain, 2 keyword, 3 description.
				// Columns after the fourth are ignored, and a short row leaves the missing fields
				// as empty strings.
				int position = 0;
				String authority = "";
				String domain = "";
				String keyword = "";
				String description = "";
				while (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						if (position == 0) {
							authority = (String) o;
						} else if (position == 1) {
							domain = (String) o;
						} else if (position == 2) {
							keyword = (String) o;
						} else if (position == 3) {
							description = (String) o;
						}
					}
					// The position advances even when a column is not a String, so a null
					// authority leaves its field empty and does not shift the domain into slot 0.
					position++;
				}
				result.addElement (
					new Type (
						authority,
						domain,
						keyword,
						description));
			}
			// An empty table gives an empty Vector, so callers that read element 0 must be ready
			// for an out-of-range index.
			return result;

		// Something failed

		} catch (Throwable t) {
			settings.log (t);
			settings.debugTrace (t);
			throw new RepositoryException ("Operation failed ");
		}

	}

	/**
	 * Constructs an Asset.
	 *
	 * The display name is passed to this Asset.
	 *
	 * @param idString the id of this Asset
	 * @param displayName the display name of this Asset
	 * @param connection the connection
	 * @exception RepositoryException
	 */

	public Asset (String idString, String displayName, Connection connection)
		throws RepositoryException {

		// Failures here are logged and not rethrown, so the Asset is still built and id can remain
		// null while idString is set.
		try {
			this.idString = idString;
			// id is resolved once here; the authorization checks in later methods use this value.
			this.id = settings.getIdManager ().getId (idString);
			this.displayName = displayName;
			this.connection = connection;
		} catch (Throwable t) {
			settings.log (t);
			settings.debugTrace (t);
		}
	}

	/**
	 * Gets the descriptive string for this Asset.
	 *
	 * @return A string describing this Asset.
	 * @exception RepositoryException if the operation fails
	 */

	public String getDisplayName ()
		throws RepositoryException {

		return displayName;
	}

	/**
	 * Updates this Asset's display name.
	 * @param displayName the new display name
	 * @exception RepositoryException thrown if the operation fails or the permission is denied
	 */

	public void updateDisplayName (String displayName)
		throws RepositoryException {

		// The null check comes before authorization, so a null name always reports "Null
		// argument".
		if (displayName == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		int result = -1;
		String statement = "";

		try {
			statement =
				"UPDATE asset" +
				" SET" +
				" display_name = '" +
				escape (displayName) +
				"'" +
				" WHERE" +
				" asset_id = '" +
				escape (idString) +
				"';";
			result = connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Zero rows means no asset row has this id; the -1 sentinel can only remain if an
		// exception was thrown, and that path has already exited.
		if (result == 0) {
			throw new RepositoryException ("Operation failed ");
		}
		// The cached name changes only after the row was updated, so a failed update leaves the
		// previous name visible.
		this.displayName = displayName;
	}

	/**
	 * Gets a descriptive string for this Asset.
	 *
	 * @return a string describing this Asset
	 * @exception RepositoryException
	 */

	public String getDescription ()
		throws RepositoryException {

		// Initialization

		String statement = "";

		try {
			statement =
				"SELECT description" +
				" FROM asset" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			// The first row whose first column is a String wins, so a null description is treated
			// as a failure.
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						return (String) o;
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		// This line is reached on a query failure, on a missing row or on a non-String value; the
		// caller cannot tell these cases apart.
		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Updates a descriptive string for this Asset.
	 *
	 * @param description the new description
	 * @exception RepositoryException
	 */

	public void updateDescription (String description)
		throws RepositoryException {

		// Validate the argument

		if (description == null) {
			throw new RepositoryException ("Null argument");
		}

		// Check authorization

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		int result = -1;
		String statement = "";

		try {
			statement =
				"UPDATE asset" +
				" SET" +
				" description = '" +
				escape (description) +
				"'" +
				" WHERE" +
				" asset_id = '" +
				escape (idString) +
				"';";
			result = connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// No description is cached locally; getDescription always reads it again from the table.
		if (result == 0) {
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets this Asset's <code>Id</code>.
	 *
	 * @return the id
	 * @exception RepositoryException
	 */

	public Id getId ()
		throws RepositoryException {

		return id;
	}

	/**
	 * Gets the <code>Id</code> of the repository to which
	 * this Asset belongs.
	 *
	 * @return an Id
	 * @exception RepositoryException
	 */

	public Id getRepository ()
		throws RepositoryException {

		// Initialization

		String statement = "";

		try {
			statement =
				"SELECT repository_id" +
				" FROM asset" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					// The repository id is read again on every call; a null column ends in
					// "Operation failed".
					if (o instanceof String) {
						return
							settings.getIdManager ().getId ((String) o);
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Gets the content of this Asset.  Content is not supported, so
	 * null is returned.
	 *
	 * @return null
	 * @exception RepositoryException
	 */

	public Serializable getContent ()
		throws RepositoryException {

		// Content is always null for these assets.
		return null;
	}

	/**
	 * Updates the content of this Asset.
	 *
	 * @param content the new content
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public void updateContent (Serializable content)
		throws RepositoryException {

		if (content == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		// Even a valid, authorized call ends here, so the null and permission errors take
		// precedence over this one.
		throw new RepositoryException ("Unimplemented method ");
	}

	/**
	 * Adds an Asset to this Asset.
	 *
	 * @param assetId
	 * @exception RepositoryException thrown if the operation fails
	 */

	public void addAsset (Id assetId)
		throws RepositoryException {

		if (assetId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";

		try {
			statement =
				"INSERT INTO contained_asset (container_id,asset_id)" +
				" VALUES ('" +
				escape (idString) +
				"','" +
				escape (assetId.getIdString ()) +
				"');";
			// The update count is ignored, so only an exception from the connection reports a
			// failed insert.
			connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Removes an Asset from this Asset.
	 *
	 * @param assetId an Id
	 * @param includeChildren true to also walk the Assets contained in the
	 *        removed Asset
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public void removeAsset (Id assetId, boolean includeChildren)
		throws RepositoryException {

		if (assetId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		int result = -1;
		String statement = "";

		try {
			statement =
				"DELETE FROM contained_asset" +
				" WHERE container_id = '" +
				escape (idString) +
				"'" +
				" AND asset_id = '" +
				escape (assetId.getIdString ()) +
				"';";
			result = connection.executeUpdate (statement);
			// Zero deleted rows means the asset was not linked to this container, which is
			// reported as "Unknown Id" rather than as a general failure.
			if (result == 0) {
				throw new RepositoryException ("Unknown Id ");
			}
			if (includeChildren) {
				String containerIdString = assetId.getIdString ();
				// Each pass follows the first contained asset of the current container, and the
				// loop ends only when it reaches a container with no children. Only SELECTs run
				// inside the loop; the single DELETE above is the only change made.
				while (result != 0) {

					// Get the asset of this asset

					statement =
						"SELECT asset_id" +
						" FROM contained_asset" +
						" WHERE container_id = '" +
						escape (containerIdString) +
						"';";
					ResultTable table = connection.executeQuery (statement);
					RowIterator rowIterator = table.getRows ();
					if (rowIterator.hasNextRow ()) {
						org.osid.shared.ObjectIterator objectIterator =
							rowIterator.nextRow ().getColumns ();
						if (objectIterator.hasNextObject ()) {
							Object o = objectIterator.nextObject ();
							if (o instanceof String) {
								containerIdString = (String) o;
							} else {
								throw new RepositoryException ("Operation failed ");
							}
						} else {
							throw new RepositoryException ("Operation failed ");
						}
					} else {
						// Here result doubles as the loop flag; setting it to zero ends the walk.
						result = 0;
					}
				}
			}

		// Something failed

		} catch (RepositoryException e) {
			settings.log (statement);
			throw e;
		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets the Asset assets of this Asset.  If an empty collection was
	 * returned an empty AssetIterator is returned.
	 *
	 * @return an AssetIterator
	 * @exception RepositoryException
	 */

	public org.osid.repository.AssetIterator getAssets ()
		throws RepositoryException {

		// Initialization

		Vector result = new Vector ();
		String statement = "";

		try {
			statement =
				"SELECT contained_asset.asset_id, asset.display_name" +
				" FROM contained_asset, asset" +
				" WHERE contained_asset.container_id = '" +
				escape (idString) +
				"' AND asset.asset_id = contained_asset.asset_id;";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				// A row is kept only when both the id and the display name are Strings, so an
				// asset with a null display_name is skipped. The inner join also omits contained
				// ids that have no asset row.
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						if (objectIterator.hasNextObject ()) {
							o = objectIterator.nextObject ();
							if (o instanceof String) {
								String displayName = (String) o;
								result.addElement (
									new Asset (
										idString,
										displayName,
										connection));
							}
						}
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// With no contained assets, an empty iterator is returned rather than an exception.
		return new AssetIterator (result);
	}

	/**
	 * Gets the assets of this Asset of the given type.
	 *
	 * @param assetType a Type
	 * @return an AssetIterator
	 * @exception RepositoryException
	 */

	public org.osid.repository.AssetIterator getAssetsByType (
		org.osid.shared.Type assetType)
		throws RepositoryException {

		if (assetType == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		Vector result = new Vector ();
		String statement = "";

		try {
			// Only authority, domain and keyword are compared; the Type's description is ignored.
			statement =
				"SELECT contained_asset.asset_id, asset.display_name" +
				" FROM contained_asset, asset, asset_type" +

				" WHERE contained_asset.container_id = '" +
				escape (this.idString) +
				"'" +

				" AND asset.asset_id = contained_asset.asset_id" +

				" AND asset.asset_type = asset_type.asset_type_key" +

				" AND asset_type.authority = '" +
				escape (assetType.getAuthority ()) +
				"'" +

				" AND asset_type.domain = '" +
				escape (assetType.getDomain ()) +
				"'" +

				" AND asset_type.keyword = '" +
				escape (assetType.getKeyword ()) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						if (objectIterator.hasNextObject ()) {
							o = objectIterator.nextObject ();
							if (o instanceof String) {
								String displayName = (String) o;
								result.addElement (
									new Asset (
										idString,
										displayName,
										connection));
							}
						}
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// When nothing matches, an empty iterator is returned.
		return new AssetIterator (result);
	}

	/**
	 * Creates a Record of the given RecordStructure.
	 *
	 * @param recordStructureId
	 * @return a record
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.Record createRecord (Id recordStructureId)
		throws RepositoryException {

		if (recordStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToMaintainAsset (this.id)) {
			throw new RepositoryException ("Permission denied");
		}

		// Create a new Id for the record and link it to this asset

		String statement = "";

		try {
			// A fresh Id is created on every call. recordStructureId is not checked against any
			// table before the insert.
			Id id = settings.getIdManager ().createId ();
			String idString = id.getIdString ();
			statement =
				"INSERT INTO asset_record" +
				" (asset_id,record_id,record_structure_id)" +
				" VALUES ('" +
				escape (this.idString) +
				"','" +
				escape (idString) +
				"','" +
				escape (recordStructureId.getIdString ()) +
				"');";
			// The update count is not checked; only an exception from the connection reports
			// failure.
			connection.executeUpdate (statement);

			// Inside this method the local id is the new record's Id and shadows the field; the
			// Record is tied to the asset through this.id, not to its own Id.
			return
				new Record (
					idString,
					connection,
					this.id);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Allows an asset to submit its RecordStructure to a target Asset.
	 *
	 * @param assetId asset to change
	 * @param recordStructureId
	 * @exception RepositoryException
	 */

	public void inheritRecordStructure (
		Id assetId,
		Id recordStructureId)
		throws RepositoryException {

		// Authorization below is checked on the target assetId rather than on this asset. After it
		// passes, the method returns without changing anything.
		if (assetId == null ||
			recordStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		// Check authorization

		if (!settings.authorizedToMaintainAsset (assetId)) {
			throw new RepositoryException ("Permission denied");
		}

		// not yet implemented !!!
	}

	/**
	 * Sets the record structure of this asset.
	 *
	 * @param assetId 
	 * @param recordStructureId
	 * @exception RepositoryException 
	 */

	public void copyRecordStructure (
		Id assetId,
		Id recordStructureId)
		throws RepositoryException {

		// assetId is only checked for null; every statement below is keyed by this asset's own
		// idString.
		if (assetId == null ||
			recordStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		// Check authorization

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";

		try {
			statement =
				"SELECT asset_id" +
				" FROM asset_record_structure" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			// This keeps at most one asset_record_structure row per asset: the existing row is
			// updated if found, and a row is inserted otherwise.
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				statement =
					"UPDATE asset_record_structure" +
					" SET record_structure_id = '" +
					escape (recordStructureId.getIdString ()) +
					"'" +
					" WHERE " +
					"asset_id = '" +
					escape (idString) +
					"';";
			} else {
				statement =
					"INSERT INTO asset_record_structure" +
					" (asset_id,record_structure_id)" +
					" VALUES ('" +
					escape (idString) +
					"','" +
					escape (recordStructureId.getIdString ()) +
					"');";
			}
			connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Deletes the given Record from this Asset.
	 *
	 * @param recordId the Id to delete
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public void deleteRecord (Id recordId)
		throws RepositoryException {

		// Authorization and inherit run before the null check, so an unauthorized caller passing
		// null sees "Permission denied".
		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		if (recordId == null) {
			throw new RepositoryException ("Null argument");
		}

		int result = -1;
		String statement = "";

		try {
			statement =
				"DELETE FROM asset_record" +
				" WHERE asset_id = '" +
				escape (idString) +
				"'" +
				" AND " +
				"record_id = '" +
				escape (recordId.getIdString ()) +
				"';";
			result = connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Zero rows means the record was not linked to this asset, either because it does not
		// exist or because it belongs to another asset.
		if (result == 0) {
			throw new RepositoryException ("Unknown Id ");
		}
	}

	/**
	 * Gets all the Records associated with this Asset.
	 *
	 * @return a RecordIterator
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.RecordIterator getRecords ()
		throws RepositoryException {

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		// inherit currently does nothing; it is called after the permission check and before the
		// query.
		inherit ();

		Vector result = new Vector ();
		String statement = "";

		try {
			statement =
				"SELECT record_id" +
				" FROM asset_record" +
				" WHERE asset_id = '" +
				escape (this.idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						// Each Record is tied to this asset's id; the record's own existence is
						// not checked.
						result.addElement (
							new Record (
								idString,
								connection,
								id));
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Build a RecordIterator

		return new RecordIterator (result);
	}

	/**
	 * Gets all the Records of the given RecordStructure identified by the
	 * given Id.
	 *
	 * @param recordStructureId an Id
	 * @return a RecordIterator
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.RecordIterator getRecordsByRecordStructure (
		Id recordStructureId)
		throws RepositoryException {

		if (recordStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		Vector result = new Vector ();
		String statement = "";

		try {
			statement =
				"SELECT record_id" +
				" FROM asset_record" +
				" WHERE asset_id = '" +
				escape (this.idString) +
				"' AND " +
				"record_structure_id = '" +
				escape (recordStructureId.getIdString ()) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						result.addElement (
							new Record (
								idString,
								connection,
								id));
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Build a RecordIterator

		return new RecordIterator (result);
	}

	/**
	 * Gets the AssetType of this Asset.
	 *
	 * @return an AssetType
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.shared.Type getAssetType ()
		throws RepositoryException {

		// Initialization

		String statement = "";

		try {
			statement =
				"SELECT asset_type.authority, asset_type.domain," +
				" asset_type.keyword, asset_type.descr" +
				" FROM asset, asset_type" +
				" WHERE asset.asset_id = '" +
				escape (idString) +
				"' AND asset.asset_type = asset_type.asset_type_key;";
			ResultTable table = connection.executeQuery (statement);
			Vector v = tableToTypes (table);
			// Only the first matching row is used. With no row, elementAt throws, and the catch
			// below turns that into "Operation failed".
			return (org.osid.shared.Type) (v.elementAt (0));

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets a RecordStructureIterator built from the asset_record_structure
	 * table.
	 *
	 * @return a RecordStructureIterator
	 * @exception RepositoryException
	 */

	public org.osid.repository.RecordStructureIterator getRecordStructures ()
		throws RepositoryException {

		// Initialization

		Vector result = new Vector ();
		String statement = "";

		// Execute the query

		try {
			statement = "SELECT record_structure_id FROM asset_record_structure WHERE asset_id = '" + escape (idString) + "';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			// Only the first row is read, so the iterator holds at most one RecordStructure,
			// matching the single row kept by copyRecordStructure.
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						// The Id returned here is discarded; the call only lets an id string that
						// the id manager rejects abort the method with "Operation failed".
						settings.getIdManager ().getId (idString);
						result.addElement (
							new RecordStructure (
								idString,
								connection));
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Build an RecordStructureIterator object
		return new RecordStructureIterator (result);
	}

	/**
	 * Get this Asset's content RecordStructure.
	 *
	 * @return the RecordStructure of this Asset's content
	 * @exception RepositoryException
	 */

	public org.osid.repository.RecordStructure getContentRecordStructure ()
		throws RepositoryException {

		// Get the structure Id of this Asset's content Record

		String statement = "";

		try {
			statement =
				"SELECT content_structure_id" +
				" FROM asset" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					// A null content_structure_id falls through to "Operation failed".
					if (o instanceof String) {
						String idString = (String) o;
						return
							new RecordStructure (
								idString,
								connection);
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Gets a Record of this Asset.
	 *
	 * @param recordId the Id
	 * @return a Record
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.Record getRecord (Id recordId)
		throws RepositoryException {

		if (recordId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		String statement = "";

		try {
			// Filtering on both asset_id and record_id checks that the record belongs to this
			// asset before a Record is built for it.
			statement =
				"SELECT record_id" +
				" FROM asset_record" +
				" WHERE asset_id = '" +
				escape (this.idString) +
				"' AND " +
				"record_id = '" +
				escape (recordId.getIdString ()) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						return
							new Record (
								idString,
								connection,
								id);
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Gets a Part of this Asset given the <code>Id</code> of this
	 * Part.
	 *
	 * @param partId the Id of a Part
	 * @return a Part
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.Part getPart (Id partId)
		throws RepositoryException {

		if (partId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		String statement = "";

		try {
			// The join checks that the part belongs to a record of this asset; a part id from
			// another asset finds no row and fails.
			statement =
				"SELECT record_part.part_id" +
				" FROM asset_record, record_part" +
				" WHERE record_part.part_id = '" +
				escape (partId.getIdString ()) +
				"'" +
				" AND asset_record.record_id = record_part.record_id" +
				" AND asset_record.asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						return 
							new Part (
								idString,
								connection,
								id);
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Gets the value of the Part of this Asset identified by the given
	 * Part Id.
	 *
	 * @param partId an Id
	 * @return a Serializable
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public Serializable getPartValue (Id partId)
		throws RepositoryException {

		if (partId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		// getPart repeats the null and permission checks and fails when the part is not on this
		// asset.
		org.osid.repository.Part part = getPart (partId);
		return part.getValue ();
	}

	/**
	 * Gets the effective date for this Asset.
	 *
	 * @return the effective date in long format
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public long
		getEffectiveDate ()
		throws RepositoryException {

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";

		try {
			statement =
				"SELECT effective_date" +
				" FROM asset" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					// Timestamp and java.sql.Date both pass this check because they extend Date. A
					// null column or a non-Date value ends in "Operation failed".
					if (o instanceof Date) {
						Date date = (Date) o;
						// The Calendar round trip returns the same millisecond count as
						// date.getTime(); it does not shift the time zone.
						Calendar calendar = Calendar.getInstance ();
						calendar.setTime (date);
						return
							calendar.getTimeInMillis ();
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Updates the effective date for this Asset.
	 *
	 * @param effectiveDate the effective date in <code>long</code> form
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public void updateEffectiveDate (long effectiveDate)
		throws RepositoryException {

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";
		int result = -1;

		// Store the time

		try {
			// java.sql.Timestamp renders as yyyy-mm-dd hh:mm:ss.f… in the JVM default time zone,
			// so the stored text depends on that zone.
			statement =
				"UPDATE asset" +
				" SET" +
				" effective_date = '" +
				new java.sql.Timestamp (effectiveDate) +
				"'" +
				" WHERE" +
				" asset_id = '" +
				escape (idString) +
				"';";
			result = connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		// Less than or equal to zero covers both the untouched sentinel -1 and an update that
		// matched no asset row.
		if (result <= 0) {
			settings.log (statement);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets the expiration date for this Asset.
	 *
	 * @return the expiration date in long format
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public long
		getExpirationDate ()
		throws RepositoryException {

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";

		try {
			statement =
				"SELECT expiration_date" +
				" FROM asset" +
				" WHERE asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					// A null or non-Date expiration_date ends in "Operation failed"; no default
					// value is returned.
					if (o instanceof Date) {
						Date date = (Date) o;
						Calendar calendar = Calendar.getInstance ();
						calendar.setTime (date);
						return
							calendar.getTimeInMillis ();
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		throw new RepositoryException ("Operation failed ");
	}

	/**
	 * Updates the expiration date for this Asset.
	 *
	 * @param expirationDate the expiration date in <code>long</code> form
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public void
		updateExpirationDate (long expirationDate)
		throws RepositoryException {

		if (!settings.authorizedToMaintainAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		String statement = "";
		int result = -1;

		// Store the time

		try {
			// The expiration date is written with the same Timestamp text form and the same time
			// zone dependence as the effective date.
			statement =
				"UPDATE asset" +
				" SET" +
				" expiration_date = '" +
				new java.sql.Timestamp (expirationDate) +
				"'" +
				" WHERE" +
				" asset_id = '" +
				escape (idString) +
				"';";
			result = connection.executeUpdate (statement);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
		}

		// A thrown exception leaves result at -1, which this check also catches.
		if (result <= 0) {
			settings.log (statement);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets the Part values of this Asset of the given
	 * <code>PartStructure</code>.
	 *
	 * @param partStructureId the Id of the <code>PartStructure</code> of the
	 *        Parts be returned
	 * @return an ObjectIterator
	 * @exception RepositoryException
	 */

	public org.osid.shared.ObjectIterator getPartValuesByPartStructure (
		Id partStructureId)
		throws RepositoryException {

		if (partStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		Vector results = new Vector ();
		String statement = "";

		try {
			statement =
				"SELECT record_part.value" +
				" FROM asset_record, record_part" +
				" WHERE record_part.part_structure_id = '" +
				escape (partStructureId.getIdString ()) +
				"'" +
				" AND asset_record.record_id = record_part.record_id" +
				" AND asset_record.asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				// nextObject is called without hasNextObject, so a row with no columns throws and
				// the whole call fails. Non-String values are skipped rather than returned.
				Object o = objectIterator.nextObject ();
				if (o instanceof String) {
					results.addElement (
						(String) o);
				}
			}

			// Build ObjectIterator

			return new ObjectIterator (results);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets the Parts of this Asset of the given
	 * <code>PartStructure</code>.
	 *
	 * @param partStructureId the Id of the <code>PartStructure</code> of the
	 *        Parts be returned
	 * @return a PartIterator
	 * @exception RepositoryException
	 */

	public org.osid.repository.PartIterator getPartsByPartStructure (
		Id partStructureId)
		throws RepositoryException {

		if (partStructureId == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		String statement = "";

		try {
			Vector results = new Vector ();
			statement =
				"SELECT record_part.part_id" +
				" FROM asset_record, record_part" +
				" WHERE record_part.part_structure_id = '" +
				escape (partStructureId.getIdString ()) +
				"'" +
				" AND asset_record.record_id = record_part.record_id" +
				" AND asset_record.asset_id = '" +
				escape (idString) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				// As above, an empty row aborts the call, and part ids that are not Strings are
				// dropped.
				Object o = objectIterator.nextObject ();
				if (o instanceof String) {
					results.addElement (
						new Part (
							(String) o,
							connection,
							id));
				}
			}

			// Build the PartIterator

			return new PartIterator (results);

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}
	}

	/**
	 * Gets all the Records of the given RecordStructureType.
	 *
	 * @param recordStructureType the type of the Records to return
	 * @return a RecordIterator
	 * @exception RepositoryException thrown if the operation fails or permission is denied
	 */

	public org.osid.repository.RecordIterator getRecordsByRecordStructureType (
		org.osid.shared.Type recordStructureType)
		throws RepositoryException {

		if (recordStructureType == null) {
			throw new RepositoryException ("Null argument");
		}

		if (!settings.authorizedToViewAsset (id)) {
			throw new RepositoryException ("Permission denied");
		}

		inherit ();

		String recordStructureTypeKey = "";
		try {
			// An unmatched type surfaces as "Unknown Type". Rewrapping keeps only the message, so
			// the original stack trace is lost.
			recordStructureTypeKey =
				checkForKnownRecordStructureTypes (
					recordStructureType);
		} catch (RepositoryException rex) {
			throw new RepositoryException (rex.getMessage ());
		}

		Vector result = new Vector ();
		String statement = "";

		try {
			// record_structure.type holds the key looked up above, not the authority, domain or
			// keyword text.
			statement =
				"SELECT asset_record.record_id" +
				" FROM asset_record, record_structure" +
				" WHERE asset_record.asset_id = '" +
				escape (this.idString) +
				"' AND asset_record.record_structure_id = record_structure.record_structure_id" +
				" AND record_structure.type = '" +
				escape (recordStructureTypeKey) +
				"';";
			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			while (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					if (o instanceof String) {
						String idString = (String) o;
						// Records are matched through their structure's type key, so a record
						// whose structure has no record_structure row is not returned.
						result.addElement (
							new Record (
								idString,
								connection,
								id));
					}
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// Build a RecordIterator

		return new RecordIterator (result);
	}

	/**
	 * Hook for inheriting Records and Parts; currently does nothing.
	 *
	 * @exception RepositoryException thrown if the operation fails or
	 *                                permission is denied
	 */

	private void inherit ()
		throws RepositoryException {
	}

	/**
	 * Checks for known RecordStructure Types.
	 *
	 * @param type the type to check
	 * @return the type key used in the database
	 * @exception RepositoryException
	 */

	private String checkForKnownRecordStructureTypes (
		org.osid.shared.Type type)
		throws RepositoryException {

		// Initialization

		String statement = "";
		boolean found = false;
		String typeKey = "";

		// Get the database key for this type

		try {
			// Only authority, domain and keyword are matched; the Type's description plays no part
			// in the lookup.
			statement =
				"SELECT record_structure_type_key" +
				" FROM record_structure_type" +
				" WHERE " +
				" authority = '" +
				escape (type.getAuthority ()) +
				"'" +
				" AND domain = '" +
				escape (type.getDomain ()) +
				"'" +
				" AND keyword = '" +
				escape (type.getKeyword ()) +
				"';";


			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					// The key is read through toString, so a numeric key becomes its decimal text.
					// A null key column throws here and is reported as "Operation failed" rather
					// than "Unknown Type".
					typeKey = o.toString ();
					found = true;
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		// The query ran but no row matched, which is reported separately from a query failure.
		if (!found) {
			settings.log (statement);
			throw new RepositoryException ("Unknown Type ");
		}

		return typeKey;
	}

	/**
	 * Checks for known PartStructure Types.
	 *
	 * @param type the type to check
	 * @return the type key used in the database
	 * @exception RepositoryException
	 */

	private String checkForKnownPartStructureTypes (
		org.osid.shared.Type type)
		throws RepositoryException {

		// Initialization

		String statement = "";
		boolean found = false;
		String typeKey = "";

		// Get the database key for this type

		try {
			// This is the same lookup as for record structure types, run against
			// part_structure_type; its failure messages follow the same rules.
			statement =
				"SELECT part_structure_type_key" +
				" FROM part_structure_type" +
				" WHERE " +
				" authority = '" +
				escape (type.getAuthority ()) +
				"'" +
				" AND domain = '" +
				escape (type.getDomain ()) +
				"'" +
				" AND keyword = '" +
				escape (type.getKeyword ()) +
				"';";


			ResultTable table = connection.executeQuery (statement);
			RowIterator rowIterator = table.getRows ();
			if (rowIterator.hasNextRow ()) {
				org.osid.shared.ObjectIterator objectIterator =
					rowIterator.nextRow ().getColumns ();
				if (objectIterator.hasNextObject ()) {
					Object o = objectIterator.nextObject ();
					typeKey = o.toString ();
					found = true;
				}
			}

		// Something failed

		} catch (Throwable t) {
			settings.log (statement);
			settings.log (t);
			throw new RepositoryException ("Operation failed ");
		}

		if (!found) {
			settings.log (statement);
			throw new RepositoryException ("Unknown Type ");
		}

		return typeKey;
	}

};
