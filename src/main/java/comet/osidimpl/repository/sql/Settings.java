/*
 * Holds, in one shared instance, the service managers, database connection, log and authorization
 * Ids that the repository code uses. loadSettings must run first: it loads the Id, authorization,
 * SQL and logging managers through OsidLoader, opens the connection and the log, and reads the
 * debug_mode flag. Until it succeeds, the manager getters return null and the Id fields are unset.
 * The log methods write through the WritableLog it opened, and add stack traces only in debug
 * mode. The maintain-permission checks pass the Ids resolved during loading to the authorization
 * manager.
 */
package comet.osidimpl.repository.sql;

import java.io.InputStream;
import java.util.Properties;

import org.osid.OsidContext;
import org.osid.OsidLoader;
import org.osid.authorization.AuthorizationManager;
import org.osid.id.IdManager;
import org.osid.logging.LoggingManager;
import org.osid.logging.WritableLog;
import org.osid.repository.RepositoryException;
import org.osid.shared.Id;
import org.osid.sql.Connection;
import org.osid.sql.SqlManager;

public class Settings {
  /**
   * Created eagerly and returned by getInstance. The authorization checks read their manager
   * through this same instance, so all callers share the state that loadSettings sets.
   */
  private static Settings settings = new Settings();
  /**
   * Stays null until loadSettings opens or creates the log. Before that, appendLog's call fails
   * and the catch there prints the error to standard output.
   */
  private WritableLog log = null;
  private Properties configuration = null;
  
  
  /**
   * These strings are passed to the IdManager in loadSettings, and the resulting Id objects are
   * stored in the az fields below.
   */
  private static final String VIEW_MGR_FUNCTION_ID_STRING = "afba203610108000f99ff51920168000100";
  private static final String MAINTAIN_MGR_FUNCTION_ID_STRING = "7539203610108000f99ff51920168000100";
  private static final String VIEW_REPOSITORY_FUNCTION_ID_STRING = "4bc4003610108000f99ff51920168000100";
  private static final String MAINTAIN_REPOSITORY_FUNCTION_ID_STRING = "5d03003610108000f99ff51920168000100";
  
  /**
   * The qualifier for the manager-level maintain check; the repository and asset checks use the
   * caller's Id as the qualifier instead.
   */
  private static final String MGR_QUALIFIER_ID_STRING = "2f59c47610108000f99ff51920168000100";
  
  private static final String VIEW_ASSET_FUNCTION_ID_STRING = "47f8cf2610108000f99ff51920168000100";
  private static final String MAINTAIN_ASSET_FUNCTION_ID_STRING = "793bcf2610108000f99ff51920168000100";
  
  private Id azFunctionIdViewManager = null;
  private Id azFunctionIdMaintainManager = null;
  private Id azQualifierIdManager = null;
  
  private Id azFunctionIdViewRepository = null;
  private Id azFunctionIdMaintainRepository = null;
  
  private Id azFunctionIdViewAsset = null;
  private Id azFunctionIdMaintainAsset = null;

  private OsidContext osidContext = null;
  
  private IdManager idManager = null;
  private AuthorizationManager authorizationManager = null;
  private LoggingManager loggingManager = null;
  private SqlManager sqlManager = null;
  private Connection connection = null;

  /**
   * Starts as true, but loadSettings always overwrites it from the debug_mode property.
   */
  private boolean debugMode = true;
  private String logFile = null;
  private String loggingImplementation = null;

  public void setContext(OsidContext osidContext) {
    this.osidContext = osidContext;
  }
  public void setIdManager(IdManager idManager) {
    this.idManager = idManager;
  }
  public void setAuthorizationManager(AuthorizationManager authorizationManager) {
    this.authorizationManager = authorizationManager;
  }
  public void setLoggingManager(LoggingManager loggingManager) {
    this.loggingManager = loggingManager;
  }
  public void setSqlManager(SqlManager sqlManager) {
    this.sqlManager = sqlManager;
  }
  public void setConnection(Connection connection) {
    this.connection = connection;
  }
  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }  
  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }
  public void setLoggingImplementation(String loggingImplementation) {
    this.loggingImplementation = loggingImplementation;
  }
  public OsidContext getContext() {
    return this.osidContext;
  }
  public IdManager getIdManager() {
    return this.idManager;
  }
  public AuthorizationManager getAuthorizationManager(){
    return this.authorizationManager;
  }
  public LoggingManager getLoggingManager() {
    return this.loggingManager;
  }  
  public SqlManager getSqlManager() {
    return this.sqlManager;
  }
  public Connection getConnection() {
    return this.connection;
  }
  public boolean isDebugMode() {
    return this.debugMode;
  }
  public String getLogFile() {
    return this.logFile;
  }
  public String getLoggingImplementation() {
    return this.loggingImplementation;
  }
  /**
   * The private constructor leaves getInstance as the only way to reach a Settings object.
   */
  private Settings() {}
  public static Settings getInstance() {return settings;}

  /**
   * The steps run in order because later ones depend on earlier ones: the Id manager resolves the
   * authorization Ids, the context values are assigned before the SQL manager is loaded with that
   * context, and the connection and log are opened only after their managers exist. Any failure is
   * printed and rethrown as a RepositoryException carrying only "Configuration error".
   */
  public void loadSettings(Properties configuration, OsidContext context)
    throws RepositoryException {
    /* save the input data */
    this.configuration = configuration;
    this.setContext(context);
    
    try {  
      Properties osid_registry_properties = new Properties();
      InputStream istream = getClass().getClassLoader().getResourceAsStream("osid_registry.properties");
      // A missing osid_registry.properties resource throws here; the outer catch then reports it
      // with the same generic message.
      if (istream == null) throw new RepositoryException("Configuration error");
      osid_registry_properties.load(istream);
      istream.close();
            
      /* 
       *  Retrieve idManager
       */ 
    
      idManager = 
        (IdManager)OsidLoader.getManager(
          "org.osid.id.IdManager", "comet.osidimpl.id.no_persist",
          this.getContext(),
          new Properties());
      azFunctionIdViewManager = idManager.getId(VIEW_MGR_FUNCTION_ID_STRING);
      azFunctionIdMaintainManager = idManager.getId(MAINTAIN_MGR_FUNCTION_ID_STRING);
      
      azQualifierIdManager = idManager.getId(MGR_QUALIFIER_ID_STRING);
      
      azFunctionIdViewRepository = idManager.getId(VIEW_REPOSITORY_FUNCTION_ID_STRING);
      azFunctionIdMaintainRepository = idManager.getId(MAINTAIN_REPOSITORY_FUNCTION_ID_STRING);
      
      azFunctionIdViewAsset = idManager.getId(VIEW_ASSET_FUNCTION_ID_STRING);
      azFunctionIdMaintainAsset = idManager.getId(MAINTAIN_ASSET_FUNCTION_ID_STRING);
      
      /*
       *  Retrieve authorizationManager
       */
      
      authorizationManager = 
        (AuthorizationManager)OsidLoader.getManager(
          "org.osid.authorization.AuthorizationManager", "comet.osidimpl.authorization.open2",
          this.getContext(),
          new Properties());
      
      // This URL is used when the configuration has no database_url entry.
      String databaseURL = configuration.getProperty("database_url", "jdbc:mysql://sqlhost.example/narravision_repository");
      
      /*
       *  Retrieve sqlManager
       */

      this.getContext().assignContext("sqlusername_narravision_repository", "admin");
      this.getContext().assignContext("sqlpassword_narravision_repository", "PASSWORD_PLACEHOLDER");
      
      sqlManager = 
        (SqlManager)OsidLoader.getManager(
          "org.osid.sql.SqlManager", "comet.osidimpl.sql.remote",
          this.getContext(),
          new Properties());
     
      loggingManager = 
        (LoggingManager)OsidLoader.getManager(
          "org.osid.logging.LoggingManager", "comet.osidimpl.logging.plain",
          this.getContext(),
          new Properties());
      
      // This needs sqlManager, which was loaded above with the context values already assigned.
      setConnection(sqlManager.getConnection(databaseURL));
            
      String logFilename = "NarraVisionRepository";
      // The code first tries to open an existing log for writing; on any failure it creates a new
      // log with the same name.
      try {
        log = loggingManager.getLogForWriting(logFilename);
      } catch(Throwable t) {
        log = loggingManager.createLog(logFilename);
      }
      
      log.assignFormatType(
        new Type("mit.edu", "logging", "plain"));
    
      log.assignPriorityType(
        new Type("mit.edu", "logging", "info"));
    
      // Only the word true, in any case and with surrounding spaces, enables debug mode. For
      // example, " TRUE " becomes "true" and sets it to true, while a missing property or "yes"
      // sets it to false.
      String debugMode = configuration.getProperty("debug_mode");
      setDebugMode(
          debugMode != null && debugMode.toLowerCase().trim().equals("true"));
      
    } catch (Throwable t) {
      t.printStackTrace();
      System.out.println("failed to load settings " + t.getMessage());
      throw new RepositoryException("Configuration error");
    }
  }
  /**
   * Null messages are skipped. Write errors are printed to standard output and not passed on, so
   * logging never throws to the caller.
   */
  private void appendLog(String message) {
    if (message != null) {
      try {
        log.appendLog(message);
      } catch (Throwable t) {
        System.out.println(t.getMessage());
      }
    }
  }
  /**
   * If the throwable has a null message, nothing is appended for it, but its stack trace is still
   * written in debug mode.
   */
  public void log(Throwable throwable) {
    appendLog(throwable.getMessage());
    debugTrace(throwable);
  }
  public void log(String message) {
    appendLog(message);
  }
  /**
   * The alternate message is logged in place of the throwable's own message; the trace still comes
   * from the throwable.
   */
  public void log(Throwable throwable, String alternateMessage) {
    appendLog(alternateMessage);
    debugTrace(throwable);
  }
  /**
   * Writes one log entry per stack frame, each prefixed with "trace: ". Outside debug mode it
   * writes nothing.
   */
  public void debugTrace(Throwable throwable) {
    if (isDebugMode()) {

      StackTraceElement[] ste = throwable.getStackTrace();
      for (int i = 0; i < ste.length; i++) {
        appendLog("trace: " + ste[i].toString());
      }
    }
  }
  
  protected boolean authorizedToViewManager() {
    return true;
  }
  /**
   * Any exception, including one caused by calling this before loadSettings, is logged and treated
   * as a denial.
   */
  protected boolean authorizedToMaintainManager() {
    try {
      return settings.getAuthorizationManager().isUserAuthorized(azFunctionIdMaintainManager, azQualifierIdManager);
    } catch(Throwable t) {
      this.log(t);
      return false;
    }
  }
  
  protected boolean authorizedToViewRepository(Id repositoryId) {
    return true;
  }
  /**
   * The repository's own Id serves as the qualifier. Errors are logged and give false.
   */
  protected boolean authorizedToMaintainRepository(Id repositoryId) {
    try {
      return settings.getAuthorizationManager().isUserAuthorized(azFunctionIdMaintainRepository, repositoryId);
    } catch(Throwable t) {
      this.log(t);
      return false;
    }
  }
  
  protected boolean authorizedToViewAsset(Id assetId) {
    return true;
  }
  /**
   * The asset's own Id serves as the qualifier, and failures are treated as a denial.
   */
  protected boolean authorizedToMaintainAsset(Id assetId) {
    try {
      return settings.getAuthorizationManager().isUserAuthorized(azFunctionIdMaintainAsset, assetId);
    } catch(Throwable t) {
      this.log(t);
      return false;
    }
  }
}
