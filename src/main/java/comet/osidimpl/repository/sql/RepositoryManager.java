/*
 * Keeps a catalogue of repositories in SQL tables and hands out Repository objects that share one
 * connection. The Settings instance supplies that connection, the Id manager, authorization checks
 * and logging, so assignConfiguration must run before any method that touches the database. Create
 * and query calls turn a Type into its stored type key through checkForKnownRepositoryTypes, and
 * an unregistered type stops them. Asset lookups walk the rows read by getRepositories and return
 * the first result any repository gives. Database and iterator errors are logged and rethrown as
 * OPERATION_FAILED.
 */
package comet.osidimpl.repository.sql;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import org.osid.OsidContext;
import org.osid.repository.RepositoryException;
import org.osid.shared.Id;
import org.osid.sql.Connection;
import org.osid.sql.ResultTable;
import org.osid.sql.RowIterator;
import org.osid.types.mit.MultimediaRepositoryType;

/**
 * The RepositoryManager OSID Manager.
 */
public class RepositoryManager implements org.osid.repository.RepositoryManager {
	
	private Vector repositoryVector = new Vector();
	/**
	 * Stored by assignOsidContext and passed to Settings.loadSettings, so it must be assigned
	 * before assignConfiguration for the settings to see it.
	 */
	private OsidContext context = null;
	private Properties configurationProperties = null;
	/**
	 * Shared source of connection, Id manager, authorization decisions and logging for every
	 * method here.
	 */
	private Settings settings = Settings.getInstance();
	private org.osid.shared.Type repositoryType = new MultimediaRepositoryType();
	/**
	 * Null until assignConfiguration runs; each SQL method and each Repository this manager builds
	 * uses this one connection.
	 */
	private Connection connection = null;
	
	
	// Doubles single quotes so a value cannot end its SQL string literal.
	private static String quote(String value) {
		// Example: O'Brien becomes O''Brien. A null passes through, and StringBuffer.append then
		// writes the text null into the statement.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Builds one Type per row from the first four columns, read as authority, domain, keyword and
	 * description; later columns are ignored and an empty table gives an empty Vector.
	 */
	private Vector tableToTypes(ResultTable table) throws RepositoryException {
		
		String statement = "";
		Vector result = new Vector();
		
		try {
			
			RowIterator rowIterator = table.getRows();
			
			while (rowIterator.hasNextRow()) {
				org.osid.shared.ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
				int position = 0;
				String authority = "";
				String domain = "";
				String keyword = "";
				String description = "";
				while (objectIterator.hasNextObject()) {
					Object o = objectIterator.nextObject();
					
					// A column that is not a String leaves its field as the empty string, so a
					// null in column 1 gives a Type with domain "".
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
					
					// Incremented outside the String check so that a skipped column never shifts
					// the later ones into the wrong field.
					position++;
				}
				
				result.addElement(new Type(authority, domain, keyword,
						description));
				
			}
			
			return result;
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(RepositoryException.OPERATION_FAILED);
		}
	}
	
	
	public OsidContext getOsidContext() throws RepositoryException {
		
		return context;
	}
	
	
	public void assignOsidContext(OsidContext context)
			throws RepositoryException {
		this.context = context;
	}
	
	
	public void assignConfiguration(Properties configurationProperties)
			throws RepositoryException {
		this.configurationProperties = configurationProperties;
		// The context is read here, so a later assignOsidContext does not reach the already loaded
		// settings.
		settings.loadSettings(configurationProperties, context);
		// Replaced on each call; Repository objects made before a reconfiguration keep the
		// connection they were given.
		connection = settings.getConnection();
	}
	
	
	/**
	 * Same steps as createRepository, except that the caller supplies the id string instead of the
	 * Id manager making one.
	 */
	public org.osid.repository.Repository createRepository2(
			String displayName, 
			String description, 
			org.osid.shared.Type repositoryType,
			String idString)
			throws RepositoryException {
		
		if (displayName == null || description == null || repositoryType == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		if (!settings.authorizedToMaintainManager()) {
			throw new RepositoryException(
					RepositoryException.PERMISSION_DENIED);
		}
		
		String repositoryTypeKey = "";
		// The Type must already have a row in repository_type; its key is what gets stored in
		// repository.type.
		try {
			repositoryTypeKey = checkForKnownRepositoryTypes(repositoryType);
		} catch (RepositoryException rex) {
			// The new exception carries the caught exception's message.
			throw new RepositoryException(rex.getMessage());
		}
		
		
		String statement = "";
		try {
			
			// The type key comes from the database and is written unquoted; the three
			// caller-supplied strings pass through quote.
			statement = new StringBuffer()
			.append( "INSERT INTO repository (repository_id, type, display_name, description) VALUES ('")
			.append(quote(idString)).append("',")
			.append("'").append(repositoryTypeKey).append("',")
			.append("'").append(quote(displayName)).append("',")
			.append("'").append(quote(description)).append("');").toString();
			
			connection.executeUpdate(statement);
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		// The returned object shares this manager's connection rather than opening its own.
		return new Repository(idString, connection);
	}
	
	
	public org.osid.repository.Repository createRepository(String displayName,
			String description, org.osid.shared.Type repositoryType)
			throws RepositoryException {
		
		if (displayName == null || description == null || repositoryType == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		if (!settings.authorizedToMaintainManager()) {
			throw new RepositoryException(
					RepositoryException.PERMISSION_DENIED);
		}
		
		String repositoryTypeKey = "";
		try {
			repositoryTypeKey = checkForKnownRepositoryTypes(repositoryType);
		} catch (RepositoryException rex) {
			throw new RepositoryException(rex.getMessage());
		}
		
		
		
		String statement = "";
		String idString = null;
		try {
			// The id is made before the INSERT runs, so a failed insert leaves an issued id that
			// no row uses.
			Id id = settings.getIdManager().createId();
			idString = id.getIdString();
			
			statement = new StringBuffer()
					.append(
							"INSERT INTO repository (repository_id, type, display_name, description) VALUES ('")
					.append(quote(idString)).append("',").append("'").append(repositoryTypeKey).append("',")
					.append("'").append(quote(displayName)).append("',").append("'").append(quote(description))
					.append("');").toString();
			
			connection.executeUpdate(statement);
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}

		return new Repository(idString, connection);
	}
	
	
	public void deleteRepository(Id repositoryId) throws RepositoryException {
		
		if (repositoryId == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		if (!settings.authorizedToMaintainManager()) {
			throw new RepositoryException(RepositoryException.PERMISSION_DENIED);
		}
		
		// Holds only the row count of the first DELETE; the four cleanup statements that follow do
		// not affect it.
		int result = -1;
		
		String statement = "";
		try {
			// Deletes repository pointer
			statement = new StringBuffer().append(
					"DELETE FROM repository WHERE repository_id = '").append(
					quote(repositoryId.getIdString())).append("';").toString();
			// Runs first, and its count decides the UNKNOWN_ID outcome below.
			result = connection.executeUpdate(statement);
			
			// Deletes repository defined structure (if not done so prior
			// hereto)
			statement = new StringBuffer().append(
					"DELETE FROM repository_structure WHERE repository_id = '")
					.append(quote(repositoryId.getIdString())).append("';").toString();
			// Each cleanup DELETE runs whether or not the repository row existed, and a count of
			// zero is normal here.
			connection.executeUpdate(statement);
			
			// Deletes repository defined asset type (if not done so prior
			// hereto).
			statement = new StringBuffer().append(
					"DELETE FROM repository_asset_type WHERE repository_id = '")
					.append(quote(repositoryId.getIdString())).append("';").toString();
			connection.executeUpdate(statement);
			
			// Deletes repository defined search type (if not done so prior
			// hereto).
			statement = new StringBuffer().append(
					"DELETE FROM repository_search_type WHERE repository_id = '")
					.append(quote(repositoryId.getIdString())).append("';").toString();
			connection.executeUpdate(statement);
			
			// Deletes repository defined status type (if not done so prior
			// hereto).
			statement = new StringBuffer().append(
					"DELETE FROM repository_status_type WHERE repository_id = '")
					.append(quote(repositoryId.getIdString())).append("';").toString();
			connection.executeUpdate(statement);
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		// Reached only after all five statements ran, so an unknown id still clears any matching
		// rows in the four dependent tables.
		if (result == 0) {
			throw new RepositoryException(RepositoryException.UNKNOWN_ID);
		}
	}
	
	
	/**
	 * Lists every row of the repository table, reading only the first column and skipping rows
	 * whose id column is not a String.
	 */
	public org.osid.repository.RepositoryIterator getRepositories() throws RepositoryException {
		
		Vector result = new Vector();
		
		String statement = "";
		
		try {
			
			statement = "SELECT repository_id FROM repository;";
			ResultTable table = connection.executeQuery(statement);
			
			RowIterator rowIterator = table.getRows();
			
			while (rowIterator.hasNextRow()) {
				org.osid.shared.ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
				
				if (objectIterator.hasNextObject()) {
					Object o = objectIterator.nextObject();
					if (o instanceof String) {
						String idString = (String) o;
						
						// The returned Id is discarded; any exception from getId aborts the whole
						// listing with OPERATION_FAILED.
						settings.getIdManager().getId(idString);
						
						result.addElement(new Repository(idString, connection));
					}
				}
			}
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		return new RepositoryIterator(result);
	}
	
	
	public org.osid.repository.RepositoryIterator getRepositoriesByType(
			org.osid.shared.Type repositoryType) throws RepositoryException {
		
		if (repositoryType == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		if (!settings.authorizedToViewManager()) {
			throw new RepositoryException(
					RepositoryException.PERMISSION_DENIED);
		}
		
		String repositoryTypeKey = "";
		try {
			// Resolving the type first means an unregistered type throws instead of returning an
			// empty iterator.
			repositoryTypeKey = checkForKnownRepositoryTypes(repositoryType);
		} catch (RepositoryException rex) {
			throw new RepositoryException(rex.getMessage());
		}

		Vector result = new Vector();
		
		String statement = "";
		try {
			
			// Matches on authority, domain and keyword only; the Type's description plays no part.
			statement = new StringBuffer().append(
					"SELECT repository.repository_id FROM repository, repository_type ")
					.append(
							"WHERE repository.type = repository_type.repository_type_key ").append(
							"AND repository_type.authority = '").append(
							quote(repositoryType.getAuthority())).append("' ").append(
							"AND repository_type.domain = '").append(
							quote(repositoryType.getDomain())).append("' ").append(
							"AND repository_type.keyword = '").append(
							quote(repositoryType.getKeyword())).append("';").toString();
			ResultTable table = connection.executeQuery(statement);
			
			RowIterator rowIterator = table.getRows();
			
			while (rowIterator.hasNextRow()) {
				org.osid.shared.ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
				
				if (objectIterator.hasNextObject()) {
					Object o = objectIterator.nextObject();
					if (o instanceof String) {
						String idString = (String) o;
						
						Id id = settings.getIdManager().getId(idString);
						
						// Repositories the caller may not view are left out silently rather than
						// raising PERMISSION_DENIED.
						if (settings.authorizedToViewRepository(id)) {
							result.addElement(new Repository(idString,
									connection));
						}
					}
				}
			}
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		return new RepositoryIterator(result);
	}
	
	
	public org.osid.repository.Repository getRepository(Id repositoryId)
			throws RepositoryException {
		
		if (repositoryId == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		// Checked before the lookup, so an unauthorized caller gets PERMISSION_DENIED even for an
		// id with no row.
		if (!settings.authorizedToViewRepository(repositoryId)) {
			throw new RepositoryException(RepositoryException.PERMISSION_DENIED);
		}
		
		String statement = "";
		try {
			
			statement = new StringBuffer().append(
					"SELECT repository_id FROM repository WHERE " + "repository_id = '").append(
					quote(repositoryId.getIdString())).append("';").toString();
			
			ResultTable table = connection.executeQuery(statement);
			
			RowIterator rowIterator = table.getRows();
			
			// The first row with a String id is returned at once; no row falls through to
			// UNKNOWN_ID below.
			while (rowIterator.hasNextRow()) {
				org.osid.shared.ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
				
				if (objectIterator.hasNextObject()) {
					Object o = objectIterator.nextObject();
					if (o instanceof String) {
						String idString = (String) o;
						
						return new Repository(idString, connection);
					}
				}
			}
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		throw new RepositoryException(RepositoryException.UNKNOWN_ID);
	}
	
	
	public org.osid.repository.Asset getAsset(Id assetId)
			throws RepositoryException {
		
		if (assetId == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		try {
			// Repositories are tried in the order getRepositories yields them, and the first one
			// whose getAsset returns without throwing supplies the result.
			org.osid.repository.RepositoryIterator repositoryIterator = getRepositories();
			
			while (repositoryIterator.hasNextRepository()) {
				try {
					org.osid.repository.Repository nextRepository = repositoryIterator
							.nextRepository();
					
					return nextRepository.getAsset(assetId);
				} catch (Throwable t) {
					// Any failure in one repository, including its own unknown-id error, is
					// printed and the loop moves to the next.
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		// Reached when there are no repositories or each of them threw.
		throw new RepositoryException(RepositoryException.UNKNOWN_ID);
	}
	
	
	public org.osid.repository.Asset getAssetByDate(Id assetId, long date)
			throws RepositoryException {
		
		if (assetId == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		try {
			org.osid.repository.RepositoryIterator repositoryIterator = getRepositories();
			
			while (repositoryIterator.hasNextRepository()) {
				try {
					org.osid.repository.Repository nextRepository = repositoryIterator
							.nextRepository();
					
					// Same first-success scan as getAsset, but per-repository failures are dropped
					// without logging.
					return nextRepository.getAssetByDate(assetId, date);
				} catch (Throwable t) {
				}
			}
			
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		throw new RepositoryException(RepositoryException.UNKNOWN_ID);
	}
	
	
	public org.osid.shared.LongValueIterator getAssetDates(Id assetId)
			throws RepositoryException {
		
		if (assetId == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		try {
			org.osid.repository.RepositoryIterator repositoryIterator = getRepositories();
			
			while (repositoryIterator.hasNextRepository()) {
				try {
					org.osid.repository.Repository nextRepository = repositoryIterator
							.nextRepository();
					
					// Same first-success scan; the dates come from the first repository that
					// answers without throwing.
					return nextRepository.getAssetDates(assetId);
				} catch (Throwable t) {
				}
			}
			
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		throw new RepositoryException(RepositoryException.UNKNOWN_ID);
	}
	
	
	public org.osid.repository.AssetIterator getAssetsBySearch(
			org.osid.repository.Repository[] repositories,
			Serializable searchCriteria, org.osid.shared.Type searchType,
			org.osid.shared.Properties searchProperties)
			throws RepositoryException {
		
		if (repositories == null) {
			throw new RepositoryException(RepositoryException.NULL_ARGUMENT);
		}
		
		try {
			Vector results = new Vector();
			
			// Results are concatenated in array order; an empty array gives an empty iterator.
			for (int j = 0; j < repositories.length; j++) {
				org.osid.repository.Repository nextRepository = repositories[j];
				
				try {
					org.osid.repository.AssetIterator assetIterator = nextRepository
							.getAssetsBySearch(searchCriteria, searchType,
							searchProperties);
					while (assetIterator.hasNextAsset()) {
						// Assets added before a repository's search fails mid-iteration stay in
						// the results.
						results.addElement(assetIterator.nextAsset());
					}
				} catch (Throwable t) {
					// A failing repository, including a null array element, is logged and skipped
					// so the others still contribute.
					settings.log(t);
				}
			}
			
			return new AssetIterator(results);
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
	}
	
	
	
	public Id copyAsset(
			org.osid.repository.Repository repository, 
			Id assetId)
			throws RepositoryException {
		
		if (repository == null || assetId == null) {
			throw new RepositoryException(
					RepositoryException.NULL_ARGUMENT);
		}
		
		try {
			// Finds the source across all repositories through getAsset; any error there,
			// UNKNOWN_ID included, is rethrown as OPERATION_FAILED by the catch below.
			org.osid.repository.Asset sourceAsset = getAsset(assetId);
			return repository.copyAsset(sourceAsset);
		} catch (Throwable t) {
			settings.log(t);
			settings.debugTrace(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
	}
	
	
	public org.osid.shared.TypeIterator getRepositoryTypes() throws RepositoryException {
		
		String statement = "";
		
		try {
			// Column order matches the positions tableToTypes expects, and only rows whose domain
			// is 'repository' are returned.
			statement = "SELECT authority, domain, keyword, descr FROM repository_type WHERE domain = 'repository';";
			ResultTable table = connection.executeQuery(statement);
			
			Vector vector = tableToTypes(table);
			return new TypeIterator(vector);
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}	
	}
	
	
	
	/**
	 * Maps a Type to its repository_type_key by matching authority, domain and keyword; SQL errors
	 * give OPERATION_FAILED and no match gives UNKNOWN_TYPE.
	 */
	private String checkForKnownRepositoryTypes(org.osid.shared.Type type)
			throws RepositoryException {
		
		String statement = "";
		boolean found = false;
		String typeKey = "";
		try {
			statement = new StringBuffer()
			.append( "SELECT repository_type_key FROM repository_type WHERE ")
			.append(" authority = '").append(quote(type.getAuthority())).append("'")
			.append(" AND domain = '").append(quote(type.getDomain())).append("'")
			.append(" AND keyword = '").append(quote(type.getKeyword())).append("';")
			.toString();
			
			ResultTable table = connection.executeQuery(statement);
			RowIterator rowIterator = table.getRows();
			// Only the first matching row is read, so if several rows share the same triple the
			// first one returned wins.
			if (rowIterator.hasNextRow()) {
				org.osid.shared.ObjectIterator objectIterator = rowIterator.nextRow().getColumns();
				
				if (objectIterator.hasNextObject()) {
					found = true;
					// toString turns the key into text whatever column type the driver returns.
					typeKey = objectIterator.nextObject().toString();
				}
			}
		} catch (Throwable t) {
			settings.log(statement);
			settings.log(t);
			throw new RepositoryException(
					RepositoryException.OPERATION_FAILED);
		}
		
		// Also true when the first row has no columns at all.
		if (!found) {
			// the repository type must already be registered
			settings.log(statement);
			throw new RepositoryException(RepositoryException.UNKNOWN_TYPE);
		}
		return typeKey;
	}
	
	
	/**
	 * Empty body: it does nothing and never throws.
	 */
	public void osidVersion_2_0() throws RepositoryException {
	}
}
