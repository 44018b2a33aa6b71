/*
 * Holds helpers that the test classes share. load builds the same configuration a host program
 * builds and asks the OSID loader for the SQL repository manager; each test class calls it once in
 * @BeforeAll. The constants name ids that must already exist in the database, and the other
 * helpers turn ids into Id objects, drain iterators into lists, and check failure messages.
 */
package comet.osidimpl.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.function.Executable;
import org.osid.OsidContext;
import org.osid.OsidException;
import org.osid.OsidLoader;
import org.osid.repository.AssetIterator;
import org.osid.repository.RepositoryManager;
import org.osid.shared.Id;
import org.osid.shared.TypeIterator;

/** Loads the manager as a consumer does, and reads the iterators that the tests check. */
final class Osid {
    /**
     * These ids are read by the tests but never created by them, so the database must hold them
     * before a run.
     */
    static final String NARRAVISION = "NarraVision.RepositoryId";
    static final String COLLECTION = "NarraVision.Collection.RecordStructureId";
    static final String CONTAINER = "NarraVision.Container.PartStructureId";
    static final String CREATOR = "NarraVision.Creator.PartStructureId";
    static final String KEYWORDS = "NarraVision.Keywords.PartStructureId";

    private Osid() {
    }

    static RepositoryManager load() throws OsidException {
        Properties configuration = new Properties();
        configuration.setProperty("database_url",
                System.getProperty("database_url", "jdbc:mysql://localhost/narravision_repository"));
        return (RepositoryManager) OsidLoader.getManager("org.osid.repository.RepositoryManager",
                "comet.osidimpl.repository.sql", new OsidContext(), configuration);
    }

    static Id id(String idString) {
        // The lambda implements Id through getIdString alone, so nothing checks the id against
        // storage until a call uses it.
        return () -> idString;
    }

    /**
     * Lists keep iterator order, so callers wrap the result in a set where order is not part of
     * the check.
     */
    static List<String> ids(AssetIterator assets) throws OsidException {
        List<String> ids = new ArrayList<>();
        while (assets.hasNextAsset()) {
            ids.add(assets.nextAsset().getId().getIdString());
        }
        return ids;
    }

    static List<String> keywords(TypeIterator types) throws OsidException {
        List<String> keywords = new ArrayList<>();
        while (types.hasNextType()) {
            keywords.add(types.nextType().getKeyword());
        }
        return keywords;
    }

    /**
     * Passes only if the call throws an OsidException, or a subclass of it, whose message equals
     * the given constant exactly. A different message fails even when the exception type matches.
     */
    static void fails(String message, Executable call) {
        assertEquals(message, assertThrows(OsidException.class, call).getMessage());
    }
}
