/*
 * Immutable holder for one room row, all values as text, built by DB_Anfragen from a query row and
 * shown in the room lists and the print rows.
 */
package dtypes;

/**
 * A room: roomname is its R-Nr., roomnote its R-Bez., roomgebaeude its Gebäude.
 */
public class Room {

    /**
     * The id read from the first column of KeyAddRoom's list and stored with the key by
     * addRoomToKey.
     */
    private final String rid;
    private final String roomname;
    private final String roomnote;
    private final String roomgebaeude;

    public Room(String rid, String roomname, String roomnote, String roomgebaeude) {
        this.rid = rid;
        this.roomname = roomname;
        this.roomnote = roomnote;
        this.roomgebaeude = roomgebaeude;
    }

    public String getRid() {
        return rid;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getRoomnote() {
        return roomnote;
    }

    public String getRoomgebaeude() {
        return roomgebaeude;
    }
}
