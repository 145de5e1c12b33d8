CREATE TABLE IF NOT EXISTS schluessel (
    sid INTEGER PRIMARY KEY,
    keyname TEXT NOT NULL DEFAULT '',
    keynote TEXT NOT NULL DEFAULT '',
    keyinfo TEXT NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS personen (
    pid INTEGER PRIMARY KEY,
    nachname TEXT NOT NULL DEFAULT '',
    vorname TEXT NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS raeume (
    rid INTEGER PRIMARY KEY,
    roomname TEXT NOT NULL DEFAULT '',
    roomnote TEXT NOT NULL DEFAULT '',
    roomgebaeude TEXT NOT NULL DEFAULT ''
);
-- one row per key handed out, keynumber is NULL for a key handed out without a number
CREATE TABLE IF NOT EXISTS schluessel_personen (
    sid INTEGER NOT NULL,
    pid INTEGER NOT NULL,
    keynumber INTEGER,
    received TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS schluessel_raeume (
    sid INTEGER NOT NULL,
    rid INTEGER NOT NULL,
    PRIMARY KEY (sid, rid)
);
