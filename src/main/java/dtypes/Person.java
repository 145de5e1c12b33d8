/*
 * Immutable holder for one person row; two persons may share surname and first name, so only pid
 * tells them apart when keys are handed out or taken back.
 */
package dtypes;

public class Person {

    private final String pid;
    private final String nachname;
    private final String vorname;

    public Person(String pid, String nachname, String vorname) {
        this.pid = pid;
        this.nachname = nachname;
        this.vorname = vorname;
    }

    public String getPid() {
        return pid;
    }

    public String getNachname() {
        return nachname;
    }

    public String getVorname() {
        return vorname;
    }
}
