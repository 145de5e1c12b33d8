package keyadmin.db;

import dtypes.Key;
import dtypes.Person;
import dtypes.Room;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.Function;

import keyadmin.PConfig;

/**
 * The queries of the program, on the SQLite file PConfig names; the folder and the tables from
 * schema.sql are created when missing.
 */
public class DB_Anfragen {

    private static final String SCHEMA;

    static {
        try (InputStream in = DB_Anfragen.class.getResourceAsStream("schema.sql")) {
            SCHEMA = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * The database file whose tables were made sure of; that is done once a file, not on every
     * query.
     */
    private static String schemaFor = null;

    private Connection connect() throws SQLException {
        String dir = PConfig.getDBDir();
        String file = dir + PConfig.getDBName();
        new File(dir).mkdirs();
        Connection con = DriverManager.getConnection("jdbc:sqlite:" + file);
        if (!file.equals(schemaFor)) {
            try (Statement st = con.createStatement()) {
                for (String sql : SCHEMA.split(";")) {
                    if (!sql.isBlank()) {
                        st.executeUpdate(sql);
                    }
                }
            }
            schemaFor = file;
        }
        return con;
    }

    /**
     * The rows of a query, each built by the mapper from the row's columns as text.
     */
    private <T> ArrayList<T> query(String sql, Function<String[], T> mapper, Object... params) {
        ArrayList<T> rows = new ArrayList<>();
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(mapper.apply(row));
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Datenbankfehler: " + ex.getMessage(), ex);
        }
        return rows;
    }

    private void update(String sql, Object... params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Datenbankfehler: " + ex.getMessage(), ex);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private static Key toKey(String[] r) {
        return new Key(r[0], r[1], r[2], r[3]);
    }

    private static Person toPerson(String[] r) {
        return new Person(r[0], r[1], r[2]);
    }

    private static Room toRoom(String[] r) {
        return new Room(r[0], r[1], r[2], r[3]);
    }

    /**
     * Never null: an unknown sid gives an empty key.
     */
    public Key getKey(String sid) {
        ArrayList<Key> keys = query("SELECT sid, keyname, keynote, keyinfo FROM schluessel WHERE sid = ?", DB_Anfragen::toKey, sid);
        return keys.isEmpty() ? new Key("", "", "", "") : keys.get(0);
    }

    /**
     * The keys whose number or designation contain the text; "" gives all.
     */
    public ArrayList<Key> getKeys(String search) {
        String like = "%" + search + "%";
        return query("SELECT sid, keyname, keynote, keyinfo FROM schluessel WHERE keyname LIKE ? OR keynote LIKE ? ORDER BY keyname", DB_Anfragen::toKey, like, like);
    }

    public ArrayList<Person> getAllPersons() {
        return query("SELECT pid, nachname, vorname FROM personen ORDER BY nachname, vorname, pid", DB_Anfragen::toPerson);
    }

    public ArrayList<Room> getAllRooms() {
        return query("SELECT rid, roomname, roomnote, roomgebaeude FROM raeume ORDER BY roomname", DB_Anfragen::toRoom);
    }

    public ArrayList<Person> getPersonsKeyIsAssignedTo(Key k) {
        return query("SELECT DISTINCT p.pid, p.nachname, p.vorname FROM personen p JOIN schluessel_personen sp ON sp.pid = p.pid"
                + " WHERE sp.sid = ? ORDER BY p.nachname, p.vorname, p.pid", DB_Anfragen::toPerson, k.getSid());
    }

    /**
     * The numbers of this key that the person holds; empty when it was handed out without one.
     */
    public ArrayList<String> getKeynumber(Person p, Key k) {
        return query("SELECT keynumber FROM schluessel_personen WHERE sid = ? AND pid = ? AND keynumber IS NOT NULL ORDER BY keynumber", r -> r[0], k.getSid(), p.getPid());
    }

    public String getKeyReceivedDate(String sid, String pid) {
        return query("SELECT MIN(received) FROM schluessel_personen WHERE sid = ? AND pid = ?", r -> r[0], sid, pid).get(0);
    }

    public ArrayList<Room> getRoomsKeyIsAssignedTo(Key k) {
        return query("SELECT r.rid, r.roomname, r.roomnote, r.roomgebaeude FROM raeume r JOIN schluessel_raeume sr ON sr.rid = r.rid"
                + " WHERE sr.sid = ? ORDER BY r.roomname", DB_Anfragen::toRoom, k.getSid());
    }

    /**
     * Hands the key to the person with today's date; keynumber is null for a key without number.
     */
    public void addKeyToPerson(String sid, String pid, Integer keynumber) {
        update("INSERT INTO schluessel_personen (sid, pid, keynumber, received) VALUES (?, ?, ?, ?)", sid, pid, keynumber, LocalDate.now().toString());
    }

    public void addRoomToKey(String sid, String rid) {
        update("INSERT OR IGNORE INTO schluessel_raeume (sid, rid) VALUES (?, ?)", sid, rid);
    }

    public void delRoomsForKey(String sid, String roomname) {
        update("DELETE FROM schluessel_raeume WHERE sid = ? AND rid IN (SELECT rid FROM raeume WHERE roomname = ?)", sid, roomname);
    }

    /**
     * Takes back all keys of this key that the person with this id holds.
     */
    public void delPersonForKey(String sid, String pid) {
        update("DELETE FROM schluessel_personen WHERE sid = ? AND pid = ?", sid, pid);
    }

    public boolean istVergebenSchluesselnummer(String kid, String keynumber) {
        return !query("SELECT 1 FROM schluessel_personen WHERE sid = ? AND keynumber = ?", r -> r[0], kid, keynumber).isEmpty();
    }

    /**
     * The highest number of this key plus one; 1 when it has none.
     */
    public int getNextKeynumberForKey(String kid) {
        return Integer.parseInt(query("SELECT COALESCE(MAX(keynumber), 0) + 1 FROM schluessel_personen WHERE sid = ?", r -> r[0], kid).get(0));
    }
}
