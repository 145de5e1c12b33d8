/*
 * Dialog that lists every room once, when it is built, and lets one be picked for the key sid. Its
 * ok reads the room id from the first column of the selected row and stores the pair through
 * DB_Anfragen.addRoomToKey. The dialog then disposes itself; without a selection it only warns and
 * stays open.
 */
package gui;

import dtypes.Room;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import keyadmin.PConfig;
import keyadmin.db.DB_Anfragen;

/**
 * Assigns the room chosen from the list to the key sid.
 */
public class KeyAddRoom extends JDialog {

    private final String sid;

    public KeyAddRoom(JFrame parent, boolean modal, String sid) {
        super(parent, modal);
        this.sid = sid;
        initComponents();
        initFrame();
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        roomlist = new JTable();
        jPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ok = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raum hinzufügen");
        setLocationByPlatform(true);

        roomlist.setAutoCreateRowSorter(true);
        // Column 0 holds the rid that ok passes on; the other columns are for the user only.
        roomlist.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"ID", "R-Nr.", "R-Bez.", "Gebäude"}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Read-only cells keep the shown rid equal to the one that was loaded.
                return false;
            }
        });
        // A single selection means each ok links exactly one room.
        roomlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(roomlist);

        ok.setIcon(new ImageIcon(getClass().getResource("/ressources/dialog-ok-accept.png")));
        ok.setText("ok");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        });
        jPanel1.add(ok);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        pack();
    }

    private void initFrame() {
        setIconImage(PConfig.getTaskbarIcon());
        DefaultTableModel deft = (DefaultTableModel) roomlist.getModel();
        // The rooms come sorted by their number, roomname.
        for (Room r : new DB_Anfragen().getAllRooms()) {
            deft.addRow(new Object[]{r.getRid(), r.getRoomname(), r.getRoomnote(), r.getRoomgebaeude()});
        }
    }

    private void okActionPerformed(ActionEvent evt) {
        // A negative index means nothing is selected; the dialog stays open so the user can still
        // choose.
        if (roomlist.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "Bitte wählen Sie einen Raum aus!", "Kein Raum gewählt", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The row is read in view coordinates, so sorting the list does not mix up rooms;
        // addRoomToKey uses INSERT OR IGNORE, so a conflicting pair is skipped rather than raising
        // an error.
        new DB_Anfragen().addRoomToKey(sid, roomlist.getValueAt(roomlist.getSelectedRow(), 0).toString());
        dispose();
    }

    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton ok;
    private JTable roomlist;
}
