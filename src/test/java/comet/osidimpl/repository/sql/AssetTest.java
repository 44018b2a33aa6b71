/*
 * Tests Asset behaviour against the live database that Osid.load reaches: fields and dates,
 * contained assets, records, parts, and the record and part structures that describe them. All
 * tests share one repository made in @BeforeAll, but each makes its own assets through newAsset,
 * so no test depends on data left by another. Expected failures are checked by exact message
 * through Osid.fails. The shared COLLECTION and KEYWORDS structures are renamed only inside
 * try/finally blocks that restore their names, because RepositoryTest reads the name "Collection".
 */
package comet.osidimpl.repository.sql;

import static comet.osidimpl.repository.sql.Osid.COLLECTION;
import static comet.osidimpl.repository.sql.Osid.CONTAINER;
import static comet.osidimpl.repository.sql.Osid.CREATOR;
import static comet.osidimpl.repository.sql.Osid.KEYWORDS;
import static comet.osidimpl.repository.sql.Osid.fails;
import static comet.osidimpl.repository.sql.Osid.id;
import static comet.osidimpl.repository.sql.Osid.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osid.OsidException;
import org.osid.repository.Asset;
import org.osid.repository.Part;
import org.osid.repository.PartIterator;
import org.osid.repository.PartStructure;
import org.osid.repository.PartStructureIterator;
import org.osid.repository.Record;
import org.osid.repository.RecordIterator;
import org.osid.repository.RecordStructure;
import org.osid.repository.RecordStructureIterator;
import org.osid.repository.Repository;
import org.osid.repository.RepositoryException;
import org.osid.shared.ObjectIterator;
import org.osid.types.mit.AnnotationAssetType;
import org.osid.types.mit.CollectionAssetType;
import org.osid.types.mit.MultimediaRepositoryType;

class AssetTest {
    /**
     * Created once for the class. No test here deletes it, and every asset below is created inside
     * it.
     */
    private static Repository repository;

    @BeforeAll
    static void load() throws OsidException {
        repository = Osid.load().createRepository("Assets", "Holds the assets of a test",
                new MultimediaRepositoryType());
    }

    /**
     * Each call adds a new collection asset, so a test starts with an asset that has no records
     * and no children.
     */
    private static Asset newAsset() throws OsidException {
        return repository.createAsset("Clip", "A clip", new CollectionAssetType());
    }

    /**
     * Gathers ids into a set because the tests compare membership, not the order the iterator
     * gives.
     */
    private static Set<String> recordIds(RecordIterator records) throws OsidException {
        Set<String> ids = new HashSet<>();
        while (records.hasNextRecord()) {
            ids.add(records.nextRecord().getId().getIdString());
        }
        return ids;
    }

    private static Set<String> partIds(PartIterator parts) throws OsidException {
        Set<String> ids = new HashSet<>();
        while (parts.hasNextPart()) {
            ids.add(parts.nextPart().getId().getIdString());
        }
        return ids;
    }

    private static Set<String> partStructureIds(PartStructureIterator structures) throws OsidException {
        Set<String> ids = new HashSet<>();
        while (structures.hasNextPartStructure()) {
            ids.add(structures.nextPartStructure().getId().getIdString());
        }
        return ids;
    }

    @Test
    void readsAndUpdatesItsOwnFields() throws OsidException {
        Asset asset = newAsset();
        asset.updateDisplayName("Renamed");
        asset.updateDescription("Described");
        assertEquals("Renamed", asset.getDisplayName());
        // Fetching the asset again by id checks the updates through a separate lookup rather than
        // through the object that was updated.
        Asset read = repository.getAsset(asset.getId());
        assertEquals("Renamed", read.getDisplayName());
        assertEquals("Described", read.getDescription());
        assertEquals(repository.getId().getIdString(), read.getRepository().getIdString());
        assertTrue(read.getAssetType().isEqual(new CollectionAssetType()));
        // A collection asset reports the COLLECTION structure as its content record structure.
        assertEquals(COLLECTION, read.getContentRecordStructure().getId().getIdString());
    }

    @Test
    void keepsItsEffectiveAndExpirationDates() throws OsidException {
        Asset asset = newAsset();
        asset.updateEffectiveDate(1700000000123L);
        asset.updateExpirationDate(1800000000456L);
        // Exact equality shows the dates come back exactly as they were set.
        assertEquals(1700000000123L, asset.getEffectiveDate());
        assertEquals(1800000000456L, asset.getExpirationDate());
        // A date in the year ten thousand must be refused with OPERATION_FAILED by both updates
        // rather than being stored.
        long yearTenThousand = 253402300800000L;
        fails(RepositoryException.OPERATION_FAILED, () -> asset.updateEffectiveDate(yearTenThousand));
        fails(RepositoryException.OPERATION_FAILED, () -> asset.updateExpirationDate(yearTenThousand));
    }

    @Test
    void containsOtherAssets() throws OsidException {
        Asset container = newAsset();
        Asset clip = newAsset();
        Asset note = repository.createAsset("Note", "A note", new AnnotationAssetType());
        container.addAsset(clip.getId());
        container.addAsset(note.getId());
        // Set.copyOf ignores the order of getAssets. Filtering by the annotation type leaves only
        // the note, so a list comparison is enough there.
        assertEquals(Set.of(clip.getId().getIdString(), note.getId().getIdString()), Set.copyOf(ids(container.getAssets())));
        assertEquals(List.of(note.getId().getIdString()), ids(container.getAssetsByType(new AnnotationAssetType())));

        // After the clip is removed, the container holds only the note.
        container.removeAsset(clip.getId(), false);
        assertEquals(List.of(note.getId().getIdString()), ids(container.getAssets()));
        // Removing a child a second time gives UNKNOWN_ID, so removal is not silently repeated.
        fails(RepositoryException.UNKNOWN_ID, () -> container.removeAsset(clip.getId(), false));
    }

    @Test
    void createsGetsAndDeletesRecords() throws OsidException {
        Asset asset = newAsset();
        Record first = asset.createRecord(id(COLLECTION));
        // Two records of the same structure can exist on one asset, each with its own id.
        Record second = asset.createRecord(id(COLLECTION));
        first.updateDisplayName("First");
        Record read = asset.getRecord(first.getId());
        assertEquals("First", read.getDisplayName());
        assertEquals(COLLECTION, read.getRecordStructure().getId().getIdString());

        Set<String> both = Set.of(first.getId().getIdString(), second.getId().getIdString());
        assertEquals(both, recordIds(asset.getRecords()));
        // Listing all records, listing by structure id and listing by structure type must give the
        // same set, because both records use COLLECTION. The type is matched by authority, domain
        // and keyword.
        assertEquals(both, recordIds(asset.getRecordsByRecordStructure(id(COLLECTION))));
        assertEquals(both, recordIds(asset.getRecordsByRecordStructureType(
                new Type("mit.edu", "record_structure", "collection"))));

        asset.deleteRecord(first.getId());
        assertEquals(Set.of(second.getId().getIdString()), recordIds(asset.getRecords()));
        // Deleting a record twice gives UNKNOWN_ID. A structure type whose keyword is unknown
        // gives UNKNOWN_TYPE rather than an empty iterator.
        fails(RepositoryException.UNKNOWN_ID, () -> asset.deleteRecord(first.getId()));
        fails(RepositoryException.UNKNOWN_TYPE, () -> asset.getRecordsByRecordStructureType(
                new Type("mit.edu", "record_structure", "nowhere")));
    }

    @Test
    void createsReadsAndDeletesParts() throws OsidException {
        Asset asset = newAsset();
        Record record = asset.createRecord(id(COLLECTION));
        Part creator = record.createPart(id(CREATOR), "Ada");
        Part river = record.createPart(id(KEYWORDS), "river");
        // KEYWORDS takes more than one part in the same record, in line with the repeatable flag
        // checked in describesItsPartStructures.
        Part sea = record.createPart(id(KEYWORDS), "sea");
        assertEquals(Set.of(creator.getId().getIdString(), river.getId().getIdString(), sea.getId().getIdString()),
                partIds(record.getParts()));

        // A part is looked up by id through its asset, not through the record that holds it.
        Part read = asset.getPart(creator.getId());
        assertEquals("Ada", read.getValue());
        // The value contains double and single quotes and must come back unchanged after passing
        // through storage.
        read.updateValue("Ada \"Lovelace\" O'Neil");
        assertEquals("Ada \"Lovelace\" O'Neil", asset.getPartValue(creator.getId()));
        // A null value is refused with OPERATION_FAILED, not NULL_ARGUMENT. Looking up a part
        // through an asset that does not own it also gives OPERATION_FAILED.
        fails(RepositoryException.OPERATION_FAILED, () -> read.updateValue(null));
        fails(RepositoryException.OPERATION_FAILED, () -> newAsset().getPart(creator.getId()));
        // The display name is "Creator" while the value is a person's name, so the name comes from
        // the part structure, not the value.
        assertEquals("Creator", read.getDisplayName());
        assertEquals(CREATOR, read.getPartStructure().getId().getIdString());

        // The values of all KEYWORDS parts are collected into a set because their order is not
        // checked.
        Set<Object> values = new HashSet<>();
        ObjectIterator valueIterator = asset.getPartValuesByPartStructure(id(KEYWORDS));
        while (valueIterator.hasNextObject()) {
            values.add(valueIterator.nextObject());
        }
        assertEquals(Set.of("river", "sea"), values);
        assertEquals(Set.of(river.getId().getIdString(), sea.getId().getIdString()),
                partIds(asset.getPartsByPartStructure(id(KEYWORDS))));

        record.deletePart(sea.getId());
        assertEquals(Set.of(creator.getId().getIdString(), river.getId().getIdString()), partIds(record.getParts()));
        fails(RepositoryException.UNKNOWN_ID, () -> record.deletePart(sea.getId()));
    }

    @Test
    void describesItsRecordStructure() throws OsidException {
        Asset asset = newAsset();
        // Copying COLLECTION onto the asset is what makes getRecordStructures list exactly one
        // structure. A fresh asset lists none.
        asset.copyRecordStructure(asset.getId(), id(COLLECTION));
        RecordStructureIterator structures = asset.getRecordStructures();
        RecordStructure structure = structures.nextRecordStructure();
        assertFalse(structures.hasNextRecordStructure());
        assertFalse(newAsset().getRecordStructures().hasNextRecordStructure());

        assertEquals(COLLECTION, structure.getId().getIdString());
        assertEquals("The record of a NarraVision collection", structure.getDescription());
        assertEquals("text/plain", structure.getFormat());
        assertEquals("NarraVision collection", structure.getSchema());
        assertFalse(structure.isRepeatable());
        assertEquals("collection", structure.getType().getKeyword());
        assertEquals(Set.of(CONTAINER), partStructureIds(structure.getPartStructures()));

        // The structure is shared by all assets and other tests, so the finally block restores
        // "Collection" even when the assertion fails.
        structure.updateDisplayName("Collection record");
        try {
            assertEquals("Collection record", structure.getDisplayName());
        } finally {
            structure.updateDisplayName("Collection");
        }
    }

    @Test
    void describesItsPartStructures() throws OsidException {
        Record record = newAsset().createRecord(id(COLLECTION));
        // COLLECTION has a single top-level part structure, CONTAINER, which holds CREATOR and
        // KEYWORDS, so part structures nest as a tree.
        PartStructure container = record.getRecordStructure().getPartStructures().nextPartStructure();
        assertEquals("Container", container.getDisplayName());
        assertEquals("The parts of a collection record", container.getDescription());
        assertEquals("container", container.getType().getKeyword());
        assertTrue(container.isMandatory());
        assertFalse(container.isPopulatedByRepository());
        assertFalse(container.isRepeatable());
        assertEquals(Set.of(CREATOR, KEYWORDS), partStructureIds(container.getPartStructures()));

        // The structure reached through a new part's getPartStructure is KEYWORDS, and it points
        // back to COLLECTION as its record structure.
        PartStructure keywords = record.createPart(id(KEYWORDS), "hill").getPartStructure();
        assertEquals("string", keywords.getType().getKeyword());
        assertTrue(keywords.isRepeatable());
        assertEquals(COLLECTION, keywords.getRecordStructure().getId().getIdString());
        // The rename changes shared data, so "Keywords" is put back in finally.
        keywords.updateDisplayName("Tags");
        try {
            assertEquals("Tags", keywords.getDisplayName());
        } finally {
            keywords.updateDisplayName("Keywords");
        }
    }
}
