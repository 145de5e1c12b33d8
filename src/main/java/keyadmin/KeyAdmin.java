/*
 * Starts the program: enables debug and dev mode in PConfig when a debug_on marker file sits in
 * the working directory or when the first argument asks for them, installs the Metal look and
 * feel, and then obtains the StartFrame instance.
 */
package keyadmin;

import gui.StartFrame;

import java.io.File;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class KeyAdmin {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        if (new File(PConfig.getVerzeichnis() + "debug_on").exists()) {
            System.out.println("--- STARTE DEBUG-MODUS ---");
            PConfig.setDebug(true);
            PConfig.setDev(true);
        }
        // Only args[0] is checked, and with contains() a single argument holding both "--debug"
        // and "--dev" turns on both modes.
        if (args.length > 0) {
            if (args[0].trim().contains("--debug")) {
                System.out.println("--- STARTE DEBUG-MODUS ---");
                PConfig.debug = true;
            }
            if (args[0].trim().contains("--dev")) {
                System.out.println("--- STARTE DEV-MODUS ---");
                PConfig.dev = true;
            }
        }

        // A failure here is only logged, and startup goes on with the default look and feel.
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } catch (UnsupportedLookAndFeelException ex) {
            Hilfsfunktionen.myDebug("Fehler: Metal nicht gefunden");
        }

        StartFrame.getInstance();
    }

}
