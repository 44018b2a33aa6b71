/*
 * Exercises a Repository and the manager calls that act on assets: updates, creating and deleting
 * assets, copying between repositories, the types and structures of the NARRAVISION repository,
 * validation status, version dates, and searches over record parts. Most tests build a fresh
 * repository through newRepository, so the asset lists they check hold only their own assets. The
 * structure test instead reads the stored NARRAVISION repository and expects the name
 * "Collection", which AssetTest changes only inside try/finally.
 */
package comet.osidimpl.repository.sql;

import static comet.osidimpl.repository.sql.Osid.COLLECTION;
import static comet.osidimpl.repository.sql.Osid.CREATOR;
import static comet.osidimpl.repository.sql.Osid.KEYWORDS;
import static comet.osidimpl.repository.sql.Osid.NARRAVISION;
import static comet.osidimpl.repository.sql.Osid.fails;
import static comet.osidimpl.repository.sql.Osid.id;
import static comet.osidimpl.repository.sql.Osid.ids;
import static comet.osidimpl.repository.sql.Osid.keywords;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osid.OsidException;
import org.osid.repository.Asset;
import org.osid.repository.RecordStructureIterator;
import org.osid.repository.Repository;
import org.osid.repository.RepositoryException;
import org.osid.repository.RepositoryManager;
import org.osid.shared.Id;
import org.osid.shared.LongValueIterator;
import org.osid.types.mit.AnnotationAssetType;
import org.osid.types.mit.AuthorSearchType;
import org.osid.types.mit.CollectionAssetType;
import org.osid.types.mit.FullTextSearchType;
import org.osid.types.mit.KeywordSearchType;
import org.osid.types.mit.MultimediaRepositoryType;
import org.osid.types.mit.PartSearchType;

class RepositoryTest {
    private static RepositoryManager manager;

    @BeforeAll
    static void load() throws OsidException {
        manager = Osid.load();
    }

    /**
     * A new repository per call keeps getAssets and search results limited to the assets a test
     * makes.
     */
    private static Repository newRepository() throws OsidException {
        return manager.createRepository("Test", "A test repository", new MultimediaRepositoryType());
    }

    /**
     * The description matters for validation: validatesAndInvalidatesAssets passes a single space
     * to get an asset that fails.
     */
    private static Asset newAsset(Repository repository, String description) throws OsidException {
        return repository.createAsset("Clip", description, new CollectionAssetType());
    }

    @Test
    void readsAndUpdatesItsNameDescriptionAndType() throws OsidException {
        Repository repository = newRepository();
        repository.updateDisplayName("Renamed");
        repository.updateDescription("Described");
        Repository read = manager.getRepository(repository.getId());
        assertEquals("Renamed", read.getDisplayName());
        assertEquals("Described", read.getDescription());
        assertTrue(read.getType().isEqual(new MultimediaRepositoryType()));
    }

    @Test
    void createsGetsListsAndDeletesAssets() throws OsidException {
        Repository repository = newRepository();
        Asset clip = newAsset(repository, "A clip");
        String noteId = "asset-" + UUID.randomUUID();
        // createAsset2 keeps the given id string, and the UUID keeps it unique across runs.
        Asset note = repository.createAsset2("Note", "A note", new AnnotationAssetType(), noteId);
        assertEquals(noteId, note.getId().getIdString());
        assertEquals("Clip", repository.getAsset(clip.getId()).getDisplayName());
        assertEquals(Set.of(clip.getId().getIdString(), noteId), Set.copyOf(ids(repository.getAssets())));
        // Only the note has the annotation type, so filtering by that type gives a one-element
        // list.
        assertEquals(List.of(noteId), ids(repository.getAssetsByType(new AnnotationAssetType())));

        // After deletion, both lookup and a second delete of the clip give UNKNOWN_ID.
        repository.deleteAsset(clip.getId());
        assertEquals(List.of(noteId), ids(repository.getAssets()));
        fails(RepositoryException.UNKNOWN_ID, () -> repository.getAsset(clip.getId()));
        fails(RepositoryException.UNKNOWN_ID, () -> repository.deleteAsset(clip.getId()));
        // An asset type with an unknown keyword is refused with UNKNOWN_TYPE.
        fails(RepositoryException.UNKNOWN_TYPE,
                () -> repository.createAsset("A", "B", new Type("mit.edu", "asset", "nowhere")));
    }

    @Test
    void copiesAnAssetIntoTheCallingRepository() throws OsidException {
        Repository source = newRepository();
        Repository target = newRepository();
        Asset original = newAsset(source, "To copy");

        // Both ways of copying add a new asset, with its own id, to the target. The source still
        // holds only the original.
        Id copy = target.copyAsset(original);
        Id managerCopy = manager.copyAsset(target, original.getId());
        assertEquals(Set.of(copy.getIdString(), managerCopy.getIdString()), Set.copyOf(ids(target.getAssets())));
        // The copy carries over the original's description.
        assertEquals("To copy", target.getAsset(copy).getDescription());
        assertEquals(List.of(original.getId().getIdString()), ids(source.getAssets()));
        // manager.getAsset finds an asset without being told its repository, and reports the
        // source repository for the original.
        assertEquals(source.getId().getIdString(), manager.getAsset(original.getId()).getRepository().getIdString());
        fails(RepositoryException.UNKNOWN_ID, () -> manager.getAsset(id("no-such-asset")));
    }

    @Test
    void listsTheTypesAndRecordStructuresOfNarraVision() throws OsidException {
        Repository narravision = manager.getRepository(id(NARRAVISION));
        // The type iterators are compared as sets because their order is not checked.
        assertEquals(Set.of("collection", "annotation"), Set.copyOf(keywords(narravision.getAssetTypes())));
        assertEquals(Set.of("author", "keyword", "part", "fulltext"), Set.copyOf(keywords(narravision.getSearchTypes())));
        assertEquals(Set.of("valid", "incomplete"), Set.copyOf(keywords(narravision.getStatusTypes())));

        // The repository has exactly one record structure, COLLECTION.
        RecordStructureIterator structures = narravision.getRecordStructures();
        assertEquals(COLLECTION, structures.nextRecordStructure().getId().getIdString());
        assertFalse(structures.hasNextRecordStructure());
        // Collection assets must carry a COLLECTION record while annotation assets need none. The
        // name "Collection" holds only because AssetTest restores it.
        structures = narravision.getMandatoryRecordStructures(new CollectionAssetType());
        assertEquals("Collection", structures.nextRecordStructure().getDisplayName());
        assertFalse(narravision.getMandatoryRecordStructures(new AnnotationAssetType()).hasNextRecordStructure());
    }

    @Test
    void validatesAndInvalidatesAssets() throws OsidException {
        Repository repository = newRepository();
        Asset complete = newAsset(repository, "Described");
        // A description of one space counts as blank, so this asset fails validation.
        Asset blank = newAsset(repository, " ");
        // A new asset starts as "incomplete" even with a real description, and becomes "valid"
        // only after validateAsset succeeds.
        assertEquals("incomplete", repository.getStatus(complete.getId()).getKeyword());

        assertTrue(repository.validateAsset(complete.getId()));
        // A failed validation returns false and leaves the status at "incomplete".
        assertFalse(repository.validateAsset(blank.getId()));
        assertEquals("valid", repository.getStatus(complete.getId()).getKeyword());
        assertEquals("incomplete", repository.getStatus(blank.getId()).getKeyword());

        // invalidateAsset takes a valid asset back to "incomplete".
        repository.invalidateAsset(complete.getId());
        assertEquals("incomplete", repository.getStatus(complete.getId()).getKeyword());
    }

    @Test
    void findsAnAssetByItsVersionDate() throws OsidException {
        Repository repository = newRepository();
        Asset asset = newAsset(repository, "Versioned");
        LongValueIterator dates = repository.getAssetDates(asset.getId());
        // A new asset has exactly one version date, and the manager reports the same date as the
        // repository.
        long date = dates.nextLongValue();
        assertFalse(dates.hasNextLongValue());
        assertEquals(date, manager.getAssetDates(asset.getId()).nextLongValue());

        assertEquals(asset.getId().getIdString(), repository.getAssetByDate(asset.getId(), date).getId().getIdString());
        assertEquals(asset.getId().getIdString(), manager.getAssetByDate(asset.getId(), date).getId().getIdString());
        // date + 1 misses the version by one unit, so a lookup must use the exact date and fails
        // with UNKNOWN_ID rather than returning the nearest version.
        fails(RepositoryException.UNKNOWN_ID, () -> repository.getAssetByDate(asset.getId(), date + 1));
        fails(RepositoryException.UNKNOWN_ID, () -> manager.getAssetByDate(asset.getId(), date + 1));
    }

    @Test
    void searchesTheRecordPartsOfItsAssets() throws OsidException {
        // The random token makes every search term unique, so matches from other tests or earlier
        // runs cannot appear in the results.
        String token = UUID.randomUUID().toString();
        Repository repository = newRepository();
        Repository other = newRepository();
        Asset found = newAsset(repository, "Found");
        // This asset sits in another repository, to show that a repository searches only its own
        // assets.
        Asset elsewhere = newAsset(other, "Found elsewhere");
        found.createRecord(id(COLLECTION)).createPart(id(CREATOR), "Ada " + token);
        found.createRecord(id(COLLECTION)).createPart(id(KEYWORDS), "river-" + token);
        elsewhere.createRecord(id(COLLECTION)).createPart(id(CREATOR), "Grace " + token);
        List<String> foundOnly = List.of(found.getId().getIdString());

        // "ada" finds the part valued "Ada …", so author search ignores letter case. The next two
        // lines show keyword search finds keyword parts but not the creator part.
        assertEquals(foundOnly, ids(repository.getAssetsBySearch("ada " + token, new AuthorSearchType(), null)));
        assertEquals(foundOnly, ids(repository.getAssetsBySearch("river-" + token, new KeywordSearchType(), null)));
        assertEquals(List.of(), ids(repository.getAssetsBySearch("Ada " + token, new KeywordSearchType(), null)));
        // Part search takes the criteria as a part structure id, then "::", then the value.
        assertEquals(foundOnly,
                ids(repository.getAssetsBySearch(KEYWORDS + "::river-" + token, new PartSearchType(), null)));
        // Full-text search also finds the asset through its keyword part's value.
        assertEquals(foundOnly, ids(repository.getAssetsBySearch("river-" + token, new FullTextSearchType(), null)));
        // The manager searches each given repository and lists the results in the order the
        // repositories were passed. The bare token matches "Ada …" and "Grace …", so author search
        // matches part of a value.
        assertEquals(List.of(found.getId().getIdString(), elsewhere.getId().getIdString()),
                ids(manager.getAssetsBySearch(new Repository[] {repository, other}, token, new AuthorSearchType(), null)));
        // Criteria that is not a String is refused with OPERATION_FAILED.
        fails(RepositoryException.OPERATION_FAILED,
                () -> repository.getAssetsBySearch(Integer.valueOf(7), new AuthorSearchType(), null));
    }
}
