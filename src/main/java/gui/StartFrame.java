/*
 * Main window, kept as a single instance. It lists the keys that match the search text and opens
 * the details of the selected key by its id. Each key release in the search field runs a new query
 * through loadKeys, which replaces all rows. prepareSchluesseldetails turns a key, its holders and
 * its rooms into the three-cell rows that the print class expects; it asks DB_Anfragen for each
 * holder's numbers.
 */
package gui;

import dtypes.Key;
import dtypes.Person;
import dtypes.Room;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import keyadmin.Hilfsfunktionen;
import keyadmin.PConfig;
import keyadmin.db.DB_Anfragen;

/**
 * The main window: the keys, a search field and the way to a key's details.
 */
public final class StartFrame extends JFrame {

    /**
     * The only instance; it is created on the first getInstance call and reused after that.
     */
    private static StartFrame INSTANCE = null;

    private StartFrame() {
        initComponents();
        initFrame();
        // Starting with an empty text fills the table with all keys, since the search pattern then
        // becomes "%%".
        loadKeys("");
    }

    /**
     * Every call makes the window visible again, even when it already exists.
     */
    public static StartFrame getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StartFrame();
        }
        INSTANCE.setVisible(true);
        return INSTANCE;
    }

    private void initComponents() {
        jPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jLabel1 = new JLabel();
        search = new JTextField(25);
        jScrollPane1 = new JScrollPane();
        keytable = new JTable();
        jPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        details = new JButton();

        // Closing this window ends the whole program, not just the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle(PConfig.PROGNAME + " " + PConfig.VERSION);
        setLocationByPlatform(true);

        jLabel1.setText("Suche:");
        search.setToolTipText("Schlüsselnummer oder Schlüsselbezeichnung");
        // keyReleased fires after the character is already in the field, so getText includes it;
        // every key, even an arrow key, runs a new query.
        search.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                searchKeyReleased(evt);
            }
        });
        jPanel1.add(jLabel1);
        jPanel1.add(search);

        keytable.setAutoCreateRowSorter(true);
        keytable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"ID", "Schl.Nr.", "Bezeichnung", "Notiz"}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        keytable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns cannot be reordered, because detailsActionPerformed reads the id by view column
        // 0.
        keytable.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(keytable);

        details.setIcon(Hilfsfunktionen.getImageIcon(this, "help-about_22x22"));
        details.setText("Details");
        details.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                detailsActionPerformed(evt);
            }
        });
        jPanel2.add(details);

        getContentPane().add(jPanel1, BorderLayout.NORTH);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pack();
    }

    private void initFrame() {
        setIconImage(PConfig.getTaskbarIcon());
    }

    private void searchKeyReleased(KeyEvent evt) {
        loadKeys(search.getText());
    }

    private void detailsActionPerformed(ActionEvent evt) {
        if (keytable.getSelectedRow() >= 0) {
            // Both row and column are view indexes, so the id stays right when the table is
            // sorted.
            String sid = keytable.getValueAt(keytable.getSelectedRow(), 0).toString();
            // Only the key's id goes to KeyDetails; with no selected row the button does nothing.
            KeyDetails.getInstance(this).showDetailsForSID(sid);
        }
    }

    /**
     * Lists the keys whose number or designation contain the text; "" lists all.
     */
    public void loadKeys(String text) {
        // The old rows are dropped first, so each search replaces the list instead of adding to
        // it.
        DefaultTableModel deft = Hilfsfunktionen.removeAllRows((DefaultTableModel) keytable.getModel());
        // getKeys matches the text anywhere in the number or designation; "kel" finds "Keller",
        // since SQLite LIKE ignores case for ASCII.
        for (Key k : new DB_Anfragen().getKeys(text)) {
            deft.addRow(new Object[]{k.getSid(), k.getKeyname(), k.getKeynote(), k.getKeyinfo()});
        }
    }

    /**
     * The rows that Drucken_Schluesseldetails prints: the key's data, its holders with their key
     * numbers and its rooms, three cells a row.
     */
    public ArrayList<String[]> prepareSchluesseldetails(Key k, ArrayList<Person> personen, ArrayList<Room> rooms) {
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Schlüsselnummer:", k.getKeyname(), ""});
        rows.add(new String[]{"Schlüsselbezeichnung:", k.getKeynote(), ""});
        rows.add(new String[]{"Schlüsselnotiz:", k.getKeyinfo(), ""});
        // Empty rows keep the blocks apart in the print; every row has exactly three cells, one
        // for each print column.
        rows.add(new String[]{"", "", ""});
        rows.add(new String[]{"Haben Schlüssel:", "", ""});
        rows.add(new String[]{"Name", "Pers.ID", "Schl.Nr."});
        for (Person p : personen) {
            // One query per holder; a holder with numbers 12 and 15 gets "12, 15", and one who
            // holds the key without a number gets "".
            String numbers = String.join(", ", new DB_Anfragen().getKeynumber(p, k));
            // The name is written "Nachname, Vorname", and the pid goes next to it so that holders
            // with the same name can be told apart.
            rows.add(new String[]{p.getNachname() + ", " + p.getVorname(), p.getPid(), numbers});
        }
        rows.add(new String[]{"", "", ""});
        rows.add(new String[]{"Schließt Räume:", "", ""});
        rows.add(new String[]{"R-Nr.", "R-Bez.", "Gebäude"});
        for (Room r : rooms) {
            rows.add(new String[]{r.getRoomname(), r.getRoomnote(), r.getRoomgebaeude()});
        }
        return rows;
    }

    private JButton details;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTable keytable;
    private JTextField search;
}
