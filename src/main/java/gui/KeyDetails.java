/*
 * Shows one key's record in a reusable Swing window: three labels with the key's name, note and
 * info, a sortable table of the people holding it and a table of the rooms it locks.
 * showDetailsForSID stores the key id that loadData and every add, remove and print action rely
 * on. loadData re-reads everything from DB_Anfragen into the two table models and caches the key,
 * person list and room list for printing. Each add or remove action writes through a dialog or
 * DB_Anfragen, then calls loadData again, and in most cases also asks the parent StartFrame to
 * refresh its key list.
 */
package gui;

import dtypes.Key;
import dtypes.Person;
import dtypes.Room;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import keyadmin.Hilfsfunktionen;
import keyadmin.PConfig;
import keyadmin.db.DB_Anfragen;

import printing.Drucken_Schluesseldetails;

/**
 * One instance exists per run (see getInstance), so the window keeps the last shown key's data
 * until showDetailsForSID or a show event reloads it.
 */
public final class KeyDetails extends JFrame {

    /**
     * Key id of the key shown; set only by showDetailsForSID and passed as text to every database
     * call and to the add dialogs.
     */
    private String sid;
    /**
     * Shared instance handed out by getInstance; it is never reset, so the window survives a
     * dispose and is reused.
     */
    private static KeyDetails INSTANCE = null;
    /**
     * The parent frame, whose loadKeys and prepareSchluesseldetails are called; the constructor's
     * cast throws ClassCastException if a frame that is not a StartFrame is passed.
     */
    private final StartFrame parent;
    /**
     * Results of the latest loadData, kept so the print action sends exactly the data the tables
     * show.
     */
    private Key k;
    private ArrayList<Person> personenliste;
    private ArrayList<Room> rooms;

    /**
     * Components are built before parent is assigned; this is sound because the shown-listener
     * that reaches loadData can only fire after setVisible, which happens after construction.
     */
    private KeyDetails(JFrame parent) {
        initComponents();
        initFrame();
        this.parent = (StartFrame) parent;
    }

    /**
     * The parent argument is used only on the first call; later calls ignore it and simply make
     * the existing window visible again, which also works after a DISPOSE_ON_CLOSE because
     * setVisible(true) makes a disposed frame displayable again.
     */
    public static KeyDetails getInstance(JFrame parent) {
        if (INSTANCE == null) {
            INSTANCE = new KeyDetails(parent);
        }
        INSTANCE.setVisible(true);
        return INSTANCE;
    }
    
    /**
     * Returns false when no instance has been created yet, without creating one.
     */
    public static boolean istSichtbar(){
        if(INSTANCE != null){
            return INSTANCE.isVisible();
        }
        return false;
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        details_keyname = new JLabel();
        details_keynote = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        personadd = new JButton();
        keylistprint = new JButton();
        jScrollPane3 = new JScrollPane();
        keylist = new JTable();
        jScrollPane4 = new JScrollPane();
        roomlist = new JTable();
        roomadd = new JButton();
        roomremove = new JButton();
        personremove = new JButton();
        jLabel4 = new JLabel();
        details_info = new JLabel();

        // Closing disposes the frame but keeps INSTANCE, so the next getInstance shows the same
        // object again.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Schlüssel Details");
        setLocationByPlatform(true);
        // Each time the window becomes visible, formComponentShown reloads the data for the
        // current sid.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        

        jLabel1.setFont(new Font("Dialog", Font.BOLD, 24));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/ressources/help-about_22x22.png")));
        jLabel1.setText("Schlüssel Details");

        jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel2.setText("Schlüsselnummer:");

        jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel3.setText("Schlüsselbezeichnung:");

        // The "Nachname:" texts are placeholders; loadData overwrites all three value labels with
        // the key's fields.
        details_keyname.setText("Nachname:");

        details_keynote.setText("Nachname:");

        jLabel6.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel6.setText("Haben Schlüssel:");

        jLabel7.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel7.setText("Schließt Räume:");

        personadd.setIcon(new ImageIcon(getClass().getResource("/ressources/add.png")));
        personadd.setToolTipText("Person hinzufügen");
        personadd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                personaddActionPerformed(evt);
            }
        });

        keylistprint.setIcon(new ImageIcon(getClass().getResource("/ressources/document-print.png")));
        keylistprint.setToolTipText("Schlüsseldetails drucken");
        keylistprint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keylistprintActionPerformed(evt);
            }
        });

        keylist.setAutoCreateRowSorter(true);
        // Four empty rows are placeholders until loadData refills the model; every column reports
        // String and no cell is editable.
        keylist.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[]{"Name", "Pers.ID", "Schl.Nr.","Ausgabedatum"}) {
            Class[] types = new Class[]{String.class, String.class, String.class,String.class};
            boolean[] canEdit = new boolean[]{false, false, false,false};

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Single row selection, so getSelectedRow in personremoveActionPerformed identifies
        // exactly one holder row.
        keylist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keylist.getTableHeader().setReorderingAllowed(false);
        keylist.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                keylistMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(keylist);
        keylist.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        roomlist.setAutoCreateRowSorter(true);
        roomlist.setModel(new DefaultTableModel(new Object[][]{{null, null, null}, {null, null, null}, {null, null, null}, {null, null, null}}, new String[]{"R-Nr.", "R-Bez.", "Gebäude"}) {
            Class[] types = new Class[]{String.class, String.class, String.class};
            boolean[] canEdit = new boolean[]{false, false, false};

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Same model setup as keylist: three String columns, no edits, one selected row at a time,
        // which roomremoveActionPerformed depends on.
        roomlist.setColumnSelectionAllowed(false);
        roomlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        roomlist.setShowGrid(true);
        roomlist.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                roomlistMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(roomlist);

        roomadd.setIcon(new ImageIcon(getClass().getResource("/ressources/add.png")));
        roomadd.setToolTipText("Raum hinzufügen");
        roomadd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                roomaddActionPerformed(evt);
            }
        });

        roomremove.setIcon(new ImageIcon(getClass().getResource("/ressources/list-remove.png")));
        roomremove.setToolTipText("Raum löschen");
        // Both remove buttons start disabled and are enabled only by a mouse click on a table row,
        // so a row is selected before a removal is possible.
        roomremove.setEnabled(false);
        roomremove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                roomremoveActionPerformed(evt);
            }
        });

        personremove.setIcon(new ImageIcon(getClass().getResource("/ressources/list-remove.png")));
        personremove.setToolTipText("Person löschen");
        personremove.setEnabled(false);
        personremove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                personremoveActionPerformed(evt);
            }
        });

        jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel4.setText("Schlüsselnotiz:");

        details_info.setText("Nachname:");

        // The horizontal layout puts the label column beside the value column and the persons
        // table beside the rooms table, each with its own button row; the fixed gaps (146 and 200
        // minimum) push the buttons towards the outer edges.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(personadd)
                .addGap(18, 18, 18)
                .addComponent(personremove)
                .addGap(18, 18, 18)
                .addComponent(keylistprint)
                .addGap(0, 146, Short.MAX_VALUE))
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(0, 200, Short.MAX_VALUE)
                .addComponent(roomadd)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(roomremove))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel7)
                .addGap(0, 0, Short.MAX_VALUE))
                .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel2)
                .addComponent(jLabel3)
                .addComponent(jLabel4))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(details_info, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(details_keyname, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(details_keynote, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel6)
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));
        // Vertically: title, three baseline-aligned label rows, a stretchable gap of at least 24,
        // the two table headings, both tables sharing one row (keylist preferred 178 high), then
        // the buttons.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(details_keyname))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(details_keynote))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel4)
                .addComponent(details_info))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel6)
                .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(keylistprint)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(personadd)
                .addContainerGap())
                .addComponent(roomadd)
                .addComponent(roomremove)
                .addComponent(personremove))));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        // pack sizes the frame to the preferred sizes the two layouts compute.
        pack();
    }

    /**
     * After the KeyAddPerson dialog's setVisible call returns, both tables and the parent's key
     * list are reloaded so the new assignment shows up.
     */
    private void personaddActionPerformed(ActionEvent evt) {

        new KeyAddPerson(this, true, sid).setVisible(true);
        loadData();
        parent.loadKeys("");
    }

    /**
     * Prints from the cached k, personenliste and rooms, so the output matches the last loadData
     * rather than a fresh database read.
     */
    private void keylistprintActionPerformed(ActionEvent evt) {
        // Three widths handed unchanged to Drucken_Schluesseldetails along with the portrait
        // orientation.
        int[] columnWidths = {30, 50, 20};
        new Drucken_Schluesseldetails(columnWidths, "portrait", parent.prepareSchluesseldetails(k, personenliste, rooms));
    }

    /**
     * Only enables the button; clicking elsewhere never disables it, that happens only after a
     * removal.
     */
    private void keylistMouseClicked(MouseEvent evt) {
        if (keylist.getSelectedRowCount() > 0) {
            personremove.setEnabled(true);

        }
    }

    /**
     * Same pattern as adding a person, but only this window is reloaded; the parent's key list is
     * not refreshed here.
     */
    private void roomaddActionPerformed(ActionEvent evt) {
        new KeyAddRoom(this, true, sid).setVisible(true);
        loadData();
    }

    /**
     * The isEnabled test guards against a call while disabled; only a YES answer in the
     * confirmation dialog deletes.
     */
    private void roomremoveActionPerformed(ActionEvent evt) {
        if (roomremove.isEnabled() && JOptionPane.showConfirmDialog(this, "Sind Sie sicher, dass Sie den Raum löschen möchten?", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Hilfsfunktionen.getImageIcon(this, "question")) == JOptionPane.YES_OPTION) {
            // Column 0 of the selected row is the room number (R-Nr.); getValueAt uses view
            // indexes, so a sorted table still yields the clicked room.
            new DB_Anfragen().delRoomsForKey(String.valueOf(sid), roomlist.getValueAt(roomlist.getSelectedRow(), 0).toString());
            loadData();
            parent.loadKeys("");
            // The reload clears the selection, so the button is disabled until another room row is
            // clicked.
            roomremove.setEnabled(false);
        }
    }

    /**
     * Like keylistMouseClicked: a click with a selected row enables room removal.
     */
    private void roomlistMouseClicked(MouseEvent evt) {
        if (roomlist.getSelectedRowCount() > 0) {
            roomremove.setEnabled(true);
        }
    }

    private void formComponentShown(ComponentEvent evt) {
        loadData();
    }

    /**
     * Mirrors roomremoveActionPerformed for key holders, with the same confirmation and isEnabled
     * guard.
     */
    private void personremoveActionPerformed(ActionEvent evt) {
        if (personremove.isEnabled() && JOptionPane.showConfirmDialog(this, "Sind Sie sicher, dass Sie die Person löschen möchten?", "Sicher?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Hilfsfunktionen.getImageIcon(this, "question")) == JOptionPane.YES_OPTION) {
            // Column 1 holds the Pers.ID, so two holders with the same name stay apart.
            // JTable.getValueAt takes view indexes, so this stays correct when the table is sorted.
            new DB_Anfragen().delPersonForKey(String.valueOf(sid), keylist.getValueAt(keylist.getSelectedRow(), 1).toString());
            // Reload this window first, then the parent's list, so both reflect the deletion
            // before the button is disabled again.
            loadData();
            parent.loadKeys("");
            personremove.setEnabled(false);
        }


    }

    /**
     * Rebuilds everything from the database for sid: labels from getKey, then one holder row per
     * person and key number, then one row per room. The returned models are set back on the
     * tables.
     */
    private void loadData() {

        k = new DB_Anfragen().getKey(String.valueOf(sid));
        // By layout the labels sit beside "Schlüsselnummer:", "Schlüsselbezeichnung:" and
        // "Schlüsselnotiz:".
        details_keyname.setText(k.getKeyname());
        details_keynote.setText(k.getKeynote());
        details_info.setText(k.getKeyinfo());
        
        DefaultTableModel deft = (DefaultTableModel) keylist.getModel();
        // Uses the model returned by Hilfsfunktionen.removeAllRows and fills it row by row below.
        deft = Hilfsfunktionen.removeAllRows(deft);

        // A null or empty result adds no rows and only logs a debug message.
        personenliste = new DB_Anfragen().getPersonsKeyIsAssignedTo(k);
        if (personenliste != null && personenliste.size() > 0) {
            Hilfsfunktionen.myDebug("Personenliste voll: " + personenliste.size());
            for (Person person : personenliste) {
                // Each person may hold several copies; e.g. a person with key numbers 12 and 15
                // yields two rows with the same name, Pers.ID and issue date.
                ArrayList<String> keynumbers = new DB_Anfragen().getKeynumber(person, k);
                // The issue date is read once per person and repeated on all of that person's
                // rows.
                String received = new DB_Anfragen().getKeyReceivedDate(sid, person.getPid());
                System.out.println(received);
                // A holder without any key number still gets one row, with an empty Schl.Nr. cell.
                if (keynumbers.isEmpty()) {
                    Hilfsfunktionen.myDebug("--> KNR: keine Schlüsselnummer " + person.getNachname() + ", " + person.getVorname());
                    deft.addRow(new Object[]{person.getNachname() + ", " + person.getVorname(), person.getPid(), "",received});
                } else {
                    for (String keynumber : keynumbers) {
                        Hilfsfunktionen.myDebug("--> KNR:" + keynumber + " " + person.getNachname() + ", " + person.getVorname());
                        deft.addRow(new Object[]{person.getNachname() + ", " + person.getVorname(), person.getPid(), keynumber,received});
                    }
                }

            }
        } else {
            Hilfsfunktionen.myDebug("INFO Personenliste ist leer");
        }

        // Setting the same model again keeps the auto-created row sorter in step with the new
        // rows.
        keylist.setModel(deft);

        // Rooms come from the same key object k read above; each room becomes one row of number,
        // note and building.
        rooms = new DB_Anfragen().getRoomsKeyIsAssignedTo(k);
        DefaultTableModel deft2 = (DefaultTableModel) roomlist.getModel();
        deft2 = Hilfsfunktionen.removeAllRows(deft2);
        for (Room room : rooms) {
            deft2.addRow(new Object[]{room.getRoomname(), room.getRoomnote(), room.getRoomgebaeude()});
        }
        roomlist.setModel(deft2);
    }

    /**
     * Entry point for showing a key: stores the id used by all later reloads and actions, then
     * loads at once.
     */
    void showDetailsForSID(String sid) {
        this.sid = sid;
        loadData();
    }

    /**
     * Only sets the taskbar icon from PConfig; called from the constructor after initComponents.
     */
    private void initFrame() {
        setIconImage(PConfig.getTaskbarIcon());
    }
    /**
     * details_info, details_keyname and details_keynote are the value labels that loadData
     * rewrites on each reload.
     */
    private JLabel details_info;
    private JLabel details_keyname;
    private JLabel details_keynote;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    /**
     * keylist holds one row per holder and key number; its column 1 (Pers.ID) is what
     * personremoveActionPerformed deletes by.
     */
    private JTable keylist;
    private JButton keylistprint;
    private JButton personadd;
    private JButton personremove;
    private JButton roomadd;
    private JTable roomlist;
    private JButton roomremove;
}
