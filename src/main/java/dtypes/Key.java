/*
 * Immutable holder for one key row, all four values as text, built by DB_Anfragen from a query row
 * and read by the key table, the details dialogs and the print rows.
 */
package dtypes;

/**
 * A key: keyname is its Schlüsselnummer, keynote its Schlüsselbezeichnung, keyinfo its
 * Schlüsselnotiz.
 */
public class Key {

    /**
     * The id that StartFrame shows in its first column and passes as sid to the dialogs and
     * queries.
     */
    private final String sid;
    private final String keyname;
    private final String keynote;
    private final String keyinfo;

    public Key(String sid, String keyname, String keynote, String keyinfo) {
        this.sid = sid;
        this.keyname = keyname;
        this.keynote = keynote;
        this.keyinfo = keyinfo;
    }

    public String getSid() {
        return sid;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getKeynote() {
        return keynote;
    }

    public String getKeyinfo() {
        return keyinfo;
    }
}
