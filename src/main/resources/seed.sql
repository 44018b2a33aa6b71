-- Seed of the narravision_repository database: its types and the NarraVision repository.

INSERT INTO repository_type VALUES
  (1, 'mit.edu', 'repository', 'multimedia', 'A repository of multimedia assets');

INSERT INTO asset_type VALUES
  (1, 'mit.edu', 'asset', 'collection', 'A collection of assets'),
  (2, 'mit.edu', 'asset', 'annotation', 'An annotation of an asset');

INSERT INTO search_type VALUES
  ('search_author', 'mit.edu', 'search', 'author', 'Search by author'),
  ('search_keyword', 'mit.edu', 'search', 'keyword', 'Search by keyword'),
  ('search_part', 'mit.edu', 'search', 'part', 'Search in the parts of one part structure'),
  ('search_fulltext', 'mit.edu', 'search', 'fulltext', 'Search in every part');

INSERT INTO status_type VALUES
  ('asset_status_valid', 'mit.edu', 'asset_status', 'valid', 'The asset is complete'),
  ('asset_status_incomplete', 'mit.edu', 'asset_status', 'incomplete', 'The asset is not complete yet');

INSERT INTO record_structure_type VALUES
  (1, 'mit.edu', 'record_structure', 'collection', 'The record of a collection');

INSERT INTO part_structure_type VALUES
  (1, 'mit.edu', 'part_structure', 'container', 'A part that holds other parts'),
  (2, 'mit.edu', 'part_structure', 'string', 'A part that holds text');

INSERT INTO repository VALUES
  ('NarraVision.RepositoryId', 1, 'NarraVision', 'The NarraVision multimedia repository');

INSERT INTO repository_asset_type VALUES
  ('NarraVision.RepositoryId', 1),
  ('NarraVision.RepositoryId', 2);

INSERT INTO repository_search_type VALUES
  ('NarraVision.RepositoryId', 'search_author'),
  ('NarraVision.RepositoryId', 'search_keyword'),
  ('NarraVision.RepositoryId', 'search_part'),
  ('NarraVision.RepositoryId', 'search_fulltext');

INSERT INTO repository_status_type VALUES
  ('NarraVision.RepositoryId', 'asset_status_valid'),
  ('NarraVision.RepositoryId', 'asset_status_incomplete');

INSERT INTO repository_structure VALUES
  ('NarraVision.RepositoryId', 'NarraVision.Collection.RecordStructureId', 1);

INSERT INTO record_structure VALUES
  ('NarraVision.Collection.RecordStructureId', 'Collection', 'The record of a NarraVision collection',
   'text/plain', 'NarraVision collection', 'n', 'NarraVision.Container.PartStructureId', 1);

INSERT INTO part_structure VALUES
  ('NarraVision.Container.PartStructureId', 'Container', 'The parts of a collection record',
   'NarraVision.Container.Id', NULL, 'y', 'n', 'n'),
  ('NarraVision.Creator.PartStructureId', 'Creator', 'Who made the asset',
   NULL, 'NarraVision.Container.Id', 'y', 'n', 'y'),
  ('NarraVision.Keywords.PartStructureId', 'Keywords', 'Words that the asset is found by',
   NULL, 'NarraVision.Container.Id', 'n', 'n', 'y');

INSERT INTO part VALUES
  ('NarraVision.Container.PartStructureId', 'NarraVision.Container.PartStructureId',
   'NarraVision.Collection.RecordStructureId', 1),
  ('NarraVision.Creator.PartStructureId', 'NarraVision.Creator.PartStructureId',
   'NarraVision.Collection.RecordStructureId', 2),
  ('NarraVision.Keywords.PartStructureId', 'NarraVision.Keywords.PartStructureId',
   'NarraVision.Collection.RecordStructureId', 2);
