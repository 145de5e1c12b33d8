package keyadmin;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public final class Hilfsfunktionen {

    private Hilfsfunktionen() {
    }

    /**
     * Prints the text only while the debug mode is on.
     */
    public static void myDebug(String text) {
        if (PConfig.debug) {
            System.out.println(text);
        }
    }

    /**
     * The icon /ressources/&lt;name&gt;.png, e.g. "question".
     */
    public static ImageIcon getImageIcon(Component c, String name) {
        return new ImageIcon(c.getClass().getResource("/ressources/" + name + ".png"));
    }

    public static DefaultTableModel removeAllRows(DefaultTableModel model) {
        model.setRowCount(0);
        return model;
    }

    /**
     * True only for one to nine digits, so that Integer.parseInt can take the text.
     */
    public static boolean istZahl(String text) {
        return text.matches("[0-9]{1,9}");
    }
}
