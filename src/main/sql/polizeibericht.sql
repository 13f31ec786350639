-- The database the app ships (assets/databases/polizeibericht.db, built from this file by
-- tools/android-build.sh). Datenbank opens it through SQLiteAssetHelper with version 511.
-- Areas (Gebiet): areatype 0 country, 1 state, 3 district; value is the area's outline as a
-- GeoJSON FeatureCollection (lon,lat), coarse rectangles here. Offices (Dienststelle) with
-- custom_id 0 use the presseportal layout: newsroom_id is the site's newsroom number.
PRAGMA user_version = 511;

CREATE TABLE Dienststelle(
  newsroom_id INTEGER PRIMARY KEY,
  custom_id   INTEGER NOT NULL,
  name        TEXT,
  type        TEXT,
  url         TEXT,
  logoUrl     TEXT NOT NULL DEFAULT '',
  parser_id   INTEGER NOT NULL DEFAULT 0,
  deleted     INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Gebiet(
  gebiet_id  INTEGER PRIMARY KEY,
  areaName   TEXT,
  areatype   INTEGER,
  country_id INTEGER,
  value      TEXT);
CREATE TABLE Bundesland_Land(bundesland_gebiet_id INTEGER, land_gebiet_id INTEGER);
CREATE TABLE Kreis_Bundesland(kreis_gebiet_id INTEGER, bundesland_gebiet_id INTEGER);
CREATE TABLE Dienststelle_Gebiet(newsroom_id INTEGER, gebiet_id INTEGER);
CREATE TABLE story(
  story_id    INTEGER,
  newsroom_id INTEGER,
  published   TEXT,
  read        TEXT,
  title       TEXT,
  teaser      TEXT,
  text        TEXT,
  deleted     INTEGER NOT NULL DEFAULT 0,
  URLshort    TEXT,
  URLlong     TEXT,
  UNIQUE(story_id, newsroom_id));
CREATE TABLE MEDIA(
  internal_id INTEGER PRIMARY KEY,
  external_id INTEGER,
  story_id    INTEGER,
  newsroom_id INTEGER,
  url         TEXT NOT NULL,
  type        TEXT NOT NULL,
  name        TEXT,
  mime        TEXT,
  uuid        TEXT);

INSERT INTO Gebiet(gebiet_id, areaName, areatype, country_id, value) VALUES
  (1, 'Deutschland', 0, NULL,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[5.8,47.2],[15.1,47.2],[15.1,55.1],[5.8,55.1],[5.8,47.2]]]},"properties":{}}]}'),
  (10, 'Nordrhein-Westfalen', 1, 1,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[5.8,50.3],[9.5,50.3],[9.5,52.5],[5.8,52.5],[5.8,50.3]]]},"properties":{}}]}'),
  (11, 'Hessen', 1, 1,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[7.7,49.3],[10.3,49.3],[10.3,50.3],[7.7,50.3],[7.7,49.3]]]},"properties":{}}]}'),
  (12, 'Hamburg', 1, 1,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[9.7,53.39],[10.35,53.39],[10.35,53.75],[9.7,53.75],[9.7,53.39]]]},"properties":{}}]}'),
  (100, 'Köln', 3, NULL,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[6.77,50.83],[7.16,50.83],[7.16,51.09],[6.77,51.09],[6.77,50.83]]]},"properties":{}}]}'),
  (101, 'Dortmund', 3, NULL,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[7.3,51.41],[7.64,51.41],[7.64,51.6],[7.3,51.6],[7.3,51.41]]]},"properties":{}}]}'),
  (102, 'Bochum', 3, NULL,
   '{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Polygon","coordinates":[[[7.1,51.4],[7.3,51.4],[7.3,51.53],[7.1,51.53],[7.1,51.4]]]},"properties":{}}]}');

INSERT INTO Bundesland_Land(bundesland_gebiet_id, land_gebiet_id) VALUES (10, 1), (11, 1), (12, 1);
INSERT INTO Kreis_Bundesland(kreis_gebiet_id, bundesland_gebiet_id) VALUES (100, 10), (101, 10), (102, 10);

INSERT INTO Dienststelle(newsroom_id, custom_id, name, type, parser_id) VALUES
  (12415, 0, 'Polizei Köln', 'Polizei', 1),
  (4971, 0, 'Polizei Dortmund', 'Polizei', 1),
  (11530, 0, 'Polizei Bochum', 'Polizei', 1),
  (4970, 0, 'Polizeipräsidium Frankfurt am Main', 'Polizei', 1),
  (6337, 0, 'Polizei Hamburg', 'Polizei', 1);
INSERT INTO Dienststelle_Gebiet(newsroom_id, gebiet_id) VALUES
  (12415, 100), (4971, 101), (11530, 102), (4970, 11), (6337, 12);
