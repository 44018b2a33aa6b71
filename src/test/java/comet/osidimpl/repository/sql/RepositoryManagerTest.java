/*
 * Checks the repository manager against the live database: listing repository types, creating
 * repositories with generated and caller-chosen ids, reading them back, listing them by type,
 * deleting them, and refusing an unknown type or a null argument. Each test makes its own
 * repositories, but listing relies on the NARRAVISION repository already being stored.
 */
package comet.osidimpl.repository.sql;

import static comet.osidimpl.repository.sql.Osid.NARRAVISION;
import static comet.osidimpl.repository.sql.Osid.fails;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osid.OsidException;
import org.osid.repository.Repository;
import org.osid.repository.RepositoryException;
import org.osid.repository.RepositoryIterator;
import org.osid.repository.RepositoryManager;
import org.osid.shared.Id;
import org.osid.types.mit.MultimediaRepositoryType;

class RepositoryManagerTest {
    private static RepositoryManager manager;

    @BeforeAll
    static void load() throws OsidException {
        manager = Osid.load();
    }

    private static List<String> ids(RepositoryIterator repositories) throws OsidException {
        List<String> ids = new ArrayList<>();
        while (repositories.hasNextRepository()) {
            ids.add(repositories.nextRepository().getId().getIdString());
        }
        return ids;
    }

    @Test
    void listsTheRepositoryTypes() throws OsidException {
        // Exactly one repository type is offered, so a second type in the database breaks this
        // equality.
        assertEquals(List.of("multimedia"), Osid.keywords(manager.getRepositoryTypes()));
    }

    @Test
    void createsListsAndGetsRepositories() throws OsidException {
        Repository created = manager.createRepository("Films", "Short films", new MultimediaRepositoryType());
        // The random suffix keeps the chosen id unique across runs, since this test does not
        // delete what it creates.
        String idString = "repository-" + UUID.randomUUID();
        // createRepository2 takes its id string from the caller instead of generating one, as the
        // next assertion checks.
        Repository named = manager.createRepository2("Sound", "Recordings", new MultimediaRepositoryType(), idString);
        assertEquals(idString, named.getId().getIdString());

        Repository got = manager.getRepository(created.getId());
        assertEquals("Films", got.getDisplayName());
        assertEquals("Short films", got.getDescription());
        assertEquals("Recordings", manager.getRepository(Osid.id(idString)).getDescription());

        List<String> all = ids(manager.getRepositories());
        // containsAll is used rather than equality because other tests and earlier runs leave
        // further repositories in the list.
        assertTrue(all.containsAll(List.of(NARRAVISION, created.getId().getIdString(), idString)));
        // Every stored repository is multimedia, so filtering by that type gives the same set as
        // listing them all.
        assertEquals(new HashSet<>(all),
                new HashSet<>(ids(manager.getRepositoriesByType(new MultimediaRepositoryType()))));
    }

    @Test
    void deletesARepository() throws OsidException {
        Id id = manager.createRepository("Gone", "Deleted again", new MultimediaRepositoryType()).getId();
        manager.deleteRepository(id);
        assertFalse(ids(manager.getRepositories()).contains(id.getIdString()));
        // Once deleted, the id is unknown both to lookup and to a second delete.
        fails(RepositoryException.UNKNOWN_ID, () -> manager.getRepository(id));
        fails(RepositoryException.UNKNOWN_ID, () -> manager.deleteRepository(id));
    }

    @Test
    void refusesAnUnknownTypeAndNullArguments() {
        Type unknown = new Type("mit.edu", "repository", "nowhere");
        // An unknown type keyword gives UNKNOWN_TYPE for both create and filter. A null name, a
        // null type or a null id each give NULL_ARGUMENT.
        fails(RepositoryException.UNKNOWN_TYPE, () -> manager.createRepository("A", "B", unknown));
        fails(RepositoryException.UNKNOWN_TYPE, () -> manager.getRepositoriesByType(unknown));
        fails(RepositoryException.NULL_ARGUMENT, () -> manager.createRepository(null, "B", new MultimediaRepositoryType()));
        fails(RepositoryException.NULL_ARGUMENT, () -> manager.createRepository2("A", "B", null, "x"));
        fails(RepositoryException.NULL_ARGUMENT, () -> manager.getRepository(null));
    }
}
