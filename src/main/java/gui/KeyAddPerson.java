/*
 * Dialog that lists every person once, when it is built, and lets one be picked for the key sid.
 * Its ok reads the picked person's id from the first column and opens the modal
 * PersonAddKeyKeynumber for the same sid. Once that dialog has closed, ok reads its RET and
 * RETANZAHL and writes zero, one or several rows through DB_Anfragen.addKeyToPerson. It then
 * disposes itself in every case, even when nothing was stored.
 */
package gui;

import dtypes.Person;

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
 * Hands the key sid to the person chosen from the list, with the numbers asked for by
 * PersonAddKeyKeynumber.
 */
public class KeyAddPerson extends JDialog {

    private final String sid;

    public KeyAddPerson(JFrame parent, boolean modal, String sid) {
        super(parent, modal);
        this.sid = sid;
        initComponents();
        initFrame();
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        personlist = new JTable();
        jPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ok = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Person hinzufügen");
        setLocationByPlatform(true);

        personlist.setAutoCreateRowSorter(true);
        // Cells cannot be edited, so a double click selects a person instead of changing the shown
        // id that ok reads.
        personlist.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Pers.ID", "Nachname", "Vorname"}) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // Only one row can be selected, so ok hands the key to exactly one person.
        personlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(personlist);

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
        DefaultTableModel deft = (DefaultTableModel) personlist.getModel();
        // The rows are loaded only here, so persons added while the dialog is open do not appear
        // in it.
        for (Person p : new DB_Anfragen().getAllPersons()) {
            deft.addRow(new Object[]{p.getPid(), p.getNachname(), p.getVorname()});
        }
    }

    /**
     * RET other than "-1" gives RETANZAHL keys numbered RET, RET+1, ...; RET and RETANZAHL "-1"
     * ("nein") give one key without number; a number dialog closed without ok stores nothing.
     */
    private void okActionPerformed(ActionEvent evt) {
        if (personlist.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "Bitte wählen Sie eine Person aus!", "Keine Person gewählt", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // JTable.getValueAt takes view coordinates, the same as getSelectedRow, so the id stays
        // right after the user sorts by a column.
        String pid = personlist.getValueAt(personlist.getSelectedRow(), 0).toString();
        PersonAddKeyKeynumber keynumberDialog = new PersonAddKeyKeynumber(this, true, sid);
        // The number dialog is created modal, so this call blocks until it closes, and RET and
        // RETANZAHL are only read afterwards.
        keynumberDialog.setVisible(true);
        if (!keynumberDialog.RET.equals("-1")) {
            // With RET "16" and RETANZAHL "2", the loop stores numbers 16 and 17 for this person,
            // each on today's date.
            int start = Integer.parseInt(keynumberDialog.RET);
            // Each pass opens its own DB_Anfragen and connection, so a failure part way through
            // leaves the numbers already stored.
            for (int i = 0; i < Integer.parseInt(keynumberDialog.RETANZAHL); i++) {
                new DB_Anfragen().addKeyToPerson(sid, pid, start + i);
            }
        } else if (keynumberDialog.RETANZAHL.equals("-1")) {
            new DB_Anfragen().addKeyToPerson(sid, pid, null);
        }
        // The dialog closes even when the number dialog stored nothing, so the user has to open it
        // again to retry.
        dispose();
    }

    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton ok;
    private JTable personlist;
}
