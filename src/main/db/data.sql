-- Schema of the seed database src/main/assets/files/data.db. StartScreenForm copies the seed to
-- filesDir/data.db, where ProgressDatabase opens it; ProgressDatabase creates only the sticker
-- tables, so these two must be in the seed.
-- Rebuild: rm -f src/main/assets/files/data.db && sqlite3 src/main/assets/files/data.db < src/main/db/data.sql
-- learningprogress: one row per word passed in a game (word lower-cased, topic lower-cased, game code).
CREATE TABLE learningprogress (word TEXT, topic TEXT, game TEXT);
-- Data2: typed user values (Col1 = UserVarType code: 0 bookmarked topic, 23 speaking topic; Col2 = value).
CREATE TABLE Data2 (Col1 INTEGER, Col2 TEXT);
