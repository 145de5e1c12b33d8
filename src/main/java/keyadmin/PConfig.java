/*
 * Holds process-wide settings as static state: the debug and dev flags set during startup, fixed
 * names and version strings, and path helpers. getVerzeichnis returns the current working
 * directory with a trailing separator, and the config, database and icon paths are built by
 * appending to it, so they depend on where the JVM was started. getVerzeichnisALT instead derives
 * a directory from the location of KeyAdmin.class and caches it in verzeichnis.
 */
package keyadmin;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

public final class PConfig {

    public static boolean debug;
    public static boolean dev;
    private static final String DBNAME = "keyadmin.sqlite";
    public static final String MAINVERSION = "1";
    /**
     * Concatenation gives "1.6.3".
     */
    public static final String VERSION = MAINVERSION + ".6.3";
    static final String COPYRIGHT = "© Beispielfirma GmbH, seit 2010, Version " + VERSION;
    static final String HOMEPAGE = "www.beispielfirma.example";
    static final String LIZENZDATEI = "Lizenz_FKM.txt";
    static final String TRENNZEICHEN = "#";
    private static final String DBVERSION = "4";
    /**
     * Relative folder name ending in the platform separator, for example "datenbanken/" on Unix;
     * getDBDir prefixes it with the working directory.
     */
    public static final String SQLITE_DB_DIR = "datenbanken" + System.getProperty("file.separator");

    public static final String UPDATER_PRODNAME = "fkm";
    public static final String UPDATER_PRODNAMEINFO = "";
    static final String PEDITION = "-";
    public static final String PROGNAME = "FacilityKeyManager";
    static URL url;
    private static String verzeichnis;

    static {
        debug = false;
        dev = false;
        verzeichnis = "";
        // Location of the loaded class file; only getVerzeichnisALT reads it.
        url = KeyAdmin.class.getResource("KeyAdmin.class");
    }

    public PConfig() {

    }

    public static String getDBVERSION() {
        return DBVERSION;
    }

    public static String getDBName() {
        return DBNAME;
    }

    public static boolean getDev() {
        return dev;
    }

    public static void setDev(boolean dev) {
        PConfig.dev = dev;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        PConfig.debug = debug;
    }

    public static String getLIZENZDATEI() {
        return LIZENZDATEI;
    }

    public static String getPEDITION() {
        return PEDITION;
    }

    public static String getCOPYRIGHT() {
        return COPYRIGHT;
    }

    public static String getVERSION() {
        return VERSION;
    }

    public static String getMAINVERSION() {
        return MAINVERSION;
    }

    public static String getHOMEPAGE() {
        return HOMEPAGE;
    }
    /**
     * Per-instance value with no link to the static VERSION constant.
     */
    private String version = "";

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String v) {
        this.version = v;
    }

    @Deprecated
    public static String getVerzeichnisALT() {
        // Works as a cache: the path is computed once, and any later call returns the stored
        // non-empty value unchanged.
        if (verzeichnis.trim().isEmpty()) {
            Hilfsfunktionen.myDebug("OS  : " + System.getProperty("os.name"));
            Hilfsfunktionen.myDebug("PATH: " + url.getPath());
            System.out.println("OS  : " + System.getProperty("os.name"));
            System.out.println("PATH: " + url.getPath());
            // DEV
            if (url.getPath().matches(".*build.*")) {
                // For a path like "/proj/build/classes/keyadmin/KeyAdmin.class" this leaves
                // "/proj", with no trailing separator yet.
                verzeichnis = url.getPath().replace("/build/classes/keyadmin/KeyAdmin.class", "").replace("file:", "");
                System.out.println("DEV");
                Hilfsfunktionen.myDebug("DEV");
            } else // PROD
            {
                // For a jar URL path such as
                // "file:/opt/app/FacilityKeyManager.jar!/keyadmin/KeyAdmin.class" this leaves
                // "/opt/app/", already ending in a slash.
                verzeichnis = url.getPath().replace("FacilityKeyManager.jar!/keyadmin/KeyAdmin.class", "").replace("file:", "");
                Hilfsfunktionen.myDebug("PROD");
                System.out.println("PROD");
            }

            // Windows: Leerzeichen dekodieren und führenden Schrägstrich entfernen
            if (System.getProperty("os.name").matches(".*Windows.*")) {
                verzeichnis = verzeichnis.replaceAll("%20", " ");
                // Drops the leading slash the URL path puts before a drive letter, turning
                // "/C:/app" into "C:/app".
                verzeichnis = verzeichnis.substring(1);
                verzeichnis += System.getProperty("file.separator");
            } else {
                // Only the build-folder result needs a separator here, because the jar result
                // already ends in "/".
                if (url.getPath().matches(".*build.*")) {
                    verzeichnis += System.getProperty("file.separator");
                }
            }

            Hilfsfunktionen.myDebug("VZ  : " + verzeichnis + "\n");
            return verzeichnis;
        } else {
            return verzeichnis;
        }
    }

    public static String getVerzeichnis() {
        // An empty File resolves to the working directory, so this is that directory plus a
        // separator. It is recomputed and logged on every call.
        String v = new File("").getAbsolutePath() + System.getProperty("file.separator");
        Hilfsfunktionen.myDebug("INFO aktuelles Arbeitsverzeichnis: " + v + "\n");
        return v;
    }

    public static Image getTaskbarIcon() {
        return Toolkit.getDefaultToolkit().getImage(getVerzeichnis() + "FKM_Icon.png");
    }

    public static String getConfigPath() {
        // For example "/home/u/app/config/" when started from "/home/u/app".
        return getVerzeichnis() + "config" + System.getProperty("file.separator");
    }

    public static String getDBDir() {
        return getVerzeichnis() + SQLITE_DB_DIR;
    }
}
