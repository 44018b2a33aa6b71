-- Schema of the narravision_repository database (MariaDB), under the names the code's SQL uses.

CREATE TABLE repository_type (
  repository_type_key INT PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE asset_type (
  asset_type_key INT PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE record_structure_type (
  record_structure_type_key INT PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE part_structure_type (
  part_structure_type_key INT PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE search_type (
  type_key VARCHAR(64) PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE status_type (
  type_key VARCHAR(64) PRIMARY KEY,
  authority VARCHAR(255) NOT NULL,
  domain VARCHAR(255) NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  descr VARCHAR(255)
);

CREATE TABLE repository (
  repository_id VARCHAR(255) PRIMARY KEY,
  type INT NOT NULL,
  display_name VARCHAR(255) NOT NULL,
  description TEXT NOT NULL
);

CREATE TABLE repository_asset_type (
  repository_id VARCHAR(255) NOT NULL,
  asset_type_key INT NOT NULL
);

CREATE TABLE repository_search_type (
  repository_id VARCHAR(255) NOT NULL,
  search_type_key VARCHAR(64) NOT NULL
);

CREATE TABLE repository_status_type (
  repository_id VARCHAR(255) NOT NULL,
  status_type_key VARCHAR(64) NOT NULL
);

CREATE TABLE repository_structure (
  repository_id VARCHAR(255) NOT NULL,
  record_structure_id VARCHAR(255) NOT NULL,
  asset_type_id INT NOT NULL
);

CREATE TABLE asset (
  asset_id VARCHAR(255) PRIMARY KEY,
  display_name VARCHAR(255) NOT NULL,
  description TEXT NOT NULL,
  repository_id VARCHAR(255) NOT NULL,
  asset_type INT NOT NULL,
  status_type_id VARCHAR(64) NOT NULL DEFAULT 'asset_status_incomplete',
  effective_date DATETIME(3),
  expiration_date DATETIME(3),
  version_date DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  content_id VARCHAR(255),
  content_structure_id VARCHAR(255) DEFAULT 'NarraVision.Collection.RecordStructureId'
);

CREATE TABLE contained_asset (
  container_id VARCHAR(255) NOT NULL,
  asset_id VARCHAR(255) NOT NULL
);

CREATE TABLE asset_record_structure (
  asset_id VARCHAR(255) NOT NULL,
  record_structure_id VARCHAR(255) NOT NULL
);

CREATE TABLE asset_record (
  asset_id VARCHAR(255) NOT NULL,
  record_id VARCHAR(255) PRIMARY KEY,
  record_structure_id VARCHAR(255) NOT NULL,
  display_name VARCHAR(255) NOT NULL DEFAULT ''
);

-- Asset.createRecord writes asset_record; Record reads and renames a record through this view.
CREATE VIEW record AS
  SELECT record_id, record_structure_id, display_name FROM asset_record;

CREATE TABLE record_part (
  record_id VARCHAR(255) NOT NULL,
  part_structure_id VARCHAR(255) NOT NULL,
  part_id VARCHAR(255) PRIMARY KEY,
  value TEXT
);

CREATE TABLE record_structure (
  record_structure_id VARCHAR(255) PRIMARY KEY,
  display_name VARCHAR(255) NOT NULL,
  description TEXT,
  format VARCHAR(255),
  `schema` VARCHAR(255),
  repeatable_yes_no CHAR(1) NOT NULL DEFAULT 'n',
  container_id VARCHAR(255),
  type INT
);

CREATE TABLE part (
  part_id VARCHAR(255) PRIMARY KEY,
  part_structure_id VARCHAR(255) NOT NULL,
  parent_id VARCHAR(255),
  type INT
);

CREATE TABLE part_structure (
  part_structure_id VARCHAR(255) PRIMARY KEY,
  display_name VARCHAR(255) NOT NULL,
  description TEXT,
  container_id VARCHAR(255),
  parent_id VARCHAR(255),
  mandatory_yes_no CHAR(1) NOT NULL DEFAULT 'n',
  populatedByRepository_yes_no CHAR(1) NOT NULL DEFAULT 'n',
  repeatable_yes_no CHAR(1) NOT NULL DEFAULT 'n'
);
