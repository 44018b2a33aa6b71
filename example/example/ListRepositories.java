/*
 * Connects to the SQL repository implementation through the OSID loader and prints one line per
 * repository with its id, display name and type keyword, then the display name of each of its
 * assets, indented beneath it.
 */
package example;

import java.util.Properties;

import org.osid.OsidContext;
import org.osid.OsidLoader;
import org.osid.repository.Asset;
import org.osid.repository.AssetIterator;
import org.osid.repository.Repository;
import org.osid.repository.RepositoryIterator;
import org.osid.repository.RepositoryManager;

/** The host's part: loads the repository manager and prints its repositories and their assets. */
public class ListRepositories {
    public static void main(String[] args) throws Exception {
        Properties configuration = new Properties();
        // When the database_url system property is set, it replaces the local default, so the
        // program can be pointed at another database without being rebuilt.
        configuration.setProperty("database_url",
                System.getProperty("database_url", "jdbc:mysql://localhost/narravision_repository"));
        // The loader is given the interface name and the implementing package, and its result is
        // cast to the repository interface that was asked for.
        RepositoryManager manager = (RepositoryManager) OsidLoader.getManager(
                "org.osid.repository.RepositoryManager", "comet.osidimpl.repository.sql",
                new OsidContext(), configuration);

        RepositoryIterator repositories = manager.getRepositories();
        while (repositories.hasNextRepository()) {
            Repository repository = repositories.nextRepository();
            System.out.println(repository.getId().getIdString() + "  " + repository.getDisplayName()
                    + "  (" + repository.getType().getKeyword() + ")");
            AssetIterator assets = repository.getAssets();
            while (assets.hasNextAsset()) {
                Asset asset = assets.nextAsset();
                System.out.println("    " + asset.getDisplayName());
            }
        }
    }
}
