-- The ritdb key-value table: rows with one entityId form an entity (a part, the limits, an app entry).
CREATE TABLE IF NOT EXISTS ritdb1 (entityId TEXT, name TEXT, value TEXT);
