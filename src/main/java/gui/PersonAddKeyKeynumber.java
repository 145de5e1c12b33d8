/*
 * A Swing dialog that, for the value passed in as kid, asks whether several keys are issued under
 * one start number and returns the answer through the public fields RET and RETANZAHL. Each time
 * it is shown it resets itself, and it pre-fills the next number from
 * DB_Anfragen.getNextKeynumberForKey. The ja/nein radio buttons enable or disable the two input
 * fields. On ok, "nein" sets both results to "-1". "ja" requires both fields to be non-empty,
 * numeric and greater than zero, and the start number to be unused according to
 * istVergebenSchluesselnummer; only then are the texts stored and the dialog disposed. Otherwise a
 * red warning label shows the reason and the dialog stays open.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import keyadmin.Hilfsfunktionen;
import keyadmin.PConfig;
import keyadmin.db.DB_Anfragen;

public class PersonAddKeyKeynumber extends JDialog {

    /**
     * Chosen start number as text: "-1" when no number is assigned, otherwise the trimmed content
     * of keynumber after all checks pass. The initial value also covers closing the dialog through
     * the window decoration.
     */
    public String RET = "-1";
    /**
     * Key count as text. It stays "1" if the window is closed without pressing ok, and becomes
     * "-1" when ok is pressed with "nein" selected. Otherwise it is the trimmed, validated content
     * of keyanzahl.
     */
    public String RETANZAHL = "1";
    /**
     * Fixed for the lifetime of the dialog. It is shown in the schliessung label and passed to
     * both database queries.
     */
    private final String kid;
    /**
     * Groups rb_yes and rb_no, so selecting one deselects the other.
     */
    private ButtonGroup bg_multikey;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JTextField keyanzahl;
    private JTextField keynumber;
    private JLabel lbl1;
    private JLabel lbl2;
    private JButton ok;
    private JRadioButton rb_no;
    private JRadioButton rb_yes;
    private JLabel schliessung;
    /**
     * Hidden by initFrame. okActionPerformed sets its text to the reason a check failed before
     * making it visible.
     */
    private JLabel warning;


    /**
     * initComponents must run before initFrame, because initFrame touches warning, which
     * initComponents creates. kid is only read later, when the dialog is shown.
     */
    public PersonAddKeyKeynumber(JFrame parent, boolean modal, String kid) {
        super(parent, modal);
        this.kid = kid;
        initComponents();
        initFrame();
    }

    /**
     * Same set-up as the JFrame constructor, for a dialog opened from another dialog.
     */
    public PersonAddKeyKeynumber(JDialog parent, boolean modal, String kid) {
        super(parent, modal);
        this.kid = kid;
        initComponents();
        initFrame();
    }


    private void initFrame() {
        this.setIconImage(PConfig.getTaskbarIcon());
        
        warning.setVisible(false);
    }

    
    
    /**
     * Creates the widgets and the layout. Both input fields and their labels start disabled, which
     * matches rb_no being preselected.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        bg_multikey = new ButtonGroup();
        jPanel1 = new JPanel();
        lbl1 = new JLabel();
        ok = new JButton();
        warning = new JLabel();
        keynumber = new JTextField();
        jLabel3 = new JLabel();
        schliessung = new JLabel();
        lbl2 = new JLabel();
        keyanzahl = new JTextField();
        jLabel1 = new JLabel();
        rb_yes = new JRadioButton();
        rb_no = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Schlüsselnummer");
        setLocationByPlatform(true);
        // Repopulates the fields on every showing, not just the first, so a dialog that is shown
        // again starts from fresh database values.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        lbl1.setHorizontalAlignment(SwingConstants.RIGHT);
        lbl1.setText("Geben Sie eine Start-Schlüsselnummer ein:");
        lbl1.setEnabled(false);

        // The icon image is loaded from the classpath path given here.
        ok.setIcon(new ImageIcon(this.getClass().getResource("/ressources/dialog-ok-accept.png")));
        ok.setText("ok");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        warning.setForeground(new Color(255, 0, 0));
        warning.setIcon(new ImageIcon(getClass().getResource("/ressources/emblem-important.png")));
        warning.setText("Dies ist keine gültige Nummer!");

        keynumber.setFont(new Font("Dialog", Font.BOLD, 12));
        keynumber.setHorizontalAlignment(SwingConstants.CENTER);
        // Stays disabled until rb_yes is chosen; rb_yesActionPerformed and rb_noActionPerformed
        // toggle it.
        keynumber.setEnabled(false);

        jLabel3.setText("Schließung:");

        schliessung.setHorizontalAlignment(SwingConstants.LEFT);

        lbl2.setHorizontalAlignment(SwingConstants.RIGHT);
        lbl2.setText("Wie viele Schlüssel dieser Schließung werden ausgegeben?");
        lbl2.setEnabled(false);

        keyanzahl.setFont(new Font("Dialog", Font.BOLD, 12));
        keyanzahl.setHorizontalAlignment(SwingConstants.CENTER);
        // Default count is 1. formComponentShown writes it again on every showing.
        keyanzahl.setText("1");
        keyanzahl.setEnabled(false);

        jLabel1.setText("Sollen mehrere Schlüssel ausgegeben werden oder wollen Sie eine Nummer vergeben?");

        bg_multikey.add(rb_yes);
        rb_yes.setText("ja");
        rb_yes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rb_yesActionPerformed(evt);
            }
        });

        bg_multikey.add(rb_no);
        // Default answer; okActionPerformed then takes the "nein" branch and ignores both fields.
        rb_no.setSelected(true);
        rb_no.setText("nein");
        rb_no.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rb_noActionPerformed(evt);
            }
        });

        // Horizontal layout: lbl1 is fixed at 345 px and keynumber at 80 px, with both indented 21
        // px under the radio buttons. The ok button is pushed to the right by a stretchable gap.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(schliessung, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addComponent(rb_yes)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(rb_no))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addGap(21, 21, 21)
                                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(lbl2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lbl1, GroupLayout.PREFERRED_SIZE, 345, GroupLayout.PREFERRED_SIZE))
                                    .addGap(18, 18, 18)
                                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(keyanzahl)
                                        .addComponent(keynumber, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                .addComponent(warning, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(ok)
                            .addContainerGap())))
        );
        // Vertical layout: the zero-minimum gap above ok lets it sink to the bottom of its column,
        // level with the end of the field block.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabel3)
                        .addComponent(schliessung, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addComponent(jLabel1)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(rb_yes)
                        .addComponent(rb_no))
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lbl1)
                                .addComponent(keynumber, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lbl2)
                                .addComponent(keyanzahl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED, 33, Short.MAX_VALUE)
                            .addComponent(warning))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(ok)))
                    .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // Sizes the dialog to the preferred size the two GroupLayouts compute.
        pack();
    }

    private void okActionPerformed(ActionEvent evt)
    {
        // "nein" returns "-1" for both results whatever the fields contain, so stale text in the
        // disabled fields has no effect.
        if (rb_no.isSelected())
        {
            RET = "-1";
            RETANZAHL = "-1";

            this.dispose();
        }
        else
        {
            System.out.println("ok");
            // Empty text is rejected first; for example, a field holding only spaces trims to ""
            // and shows the invalid-number warning.
            if (keynumber.getText().trim().isEmpty() || keyanzahl.getText().trim().isEmpty())
            {
                warning.setText("Dies ist keine gültige Nummer!");
                warning.setVisible(true);
            }
            else
            {
                // The numeric check comes before Integer.parseInt below, so parsing only runs on
                // text that istZahl accepted.
                if (!Hilfsfunktionen.istZahl(keynumber.getText().trim()) ||
                    !Hilfsfunktionen.istZahl(keyanzahl.getText().trim()))
                {
                    warning.setText("Dies ist keine gültige Nummer!");
                    warning.setVisible(true);
                }
                else
                {
                    System.out.println("ok2");
                    // Both values must be positive. Start number "0" or count "-2" leads to the
                    // "größer 0" warning rather than a database query.
                    if (Integer.parseInt(keyanzahl.getText().trim()) > 0 && Integer.parseInt(keynumber.getText().trim()) > 0)
                    {
                        System.out.println("ok3");
                        // The query receives only kid and the start number; the count is not part
                        // of this check. A taken number keeps the dialog open with a separate
                        // message.
                        if (!new DB_Anfragen().istVergebenSchluesselnummer(kid, keynumber.getText().trim()))
                        {
                            System.out.println("ok4");
                            // Trimmed texts are stored, so input " 12 " is returned as "12".
                            RET = keynumber.getText().trim();
                            RETANZAHL = keyanzahl.getText().trim();
                            
                            this.dispose();
                        }
                        else
                        {
                            // The warning text is replaced here; the empty and non-numeric
                            // checks above set their own text again.
                            warning.setText("Diese Nummer ist bereits vergeben!");
                            warning.setVisible(true);
                        }
                    }
                    else
                    {
                        warning.setText("Sie müssen eine Zahl größer 0 eingeben!");
                        warning.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Runs on each showing. It fills the lock label, resets the choice to "nein" and the count to
     * "1", and asks the database for the next free number for kid.
     */
    private void formComponentShown(ComponentEvent evt)
    {
        schliessung.setText(kid);
        rb_no.setSelected(true);
        // String.valueOf turns whatever getNextKeynumberForKey returns into the field's text.
        keynumber.setText(String.valueOf(new DB_Anfragen().getNextKeynumberForKey(kid)));
        keyanzahl.setText("1");
    }

    /**
     * Derives the enabled state from rb_yes.isSelected() rather than from the event, so the result
     * is correct whichever button was clicked.
     */
    private void rb_yesActionPerformed(ActionEvent evt)
    {
        if (rb_yes.isSelected())
        {
            lbl1.setEnabled(true);
            lbl2.setEnabled(true);
            keynumber.setEnabled(true);
            keyanzahl.setEnabled(true);
        }
        else
        {
            lbl1.setEnabled(false);
            lbl2.setEnabled(false);
            keynumber.setEnabled(false);
            keyanzahl.setEnabled(false);
        }
    }

    /**
     * Same logic as rb_yesActionPerformed: with rb_no selected, rb_yes is not, so the else branch
     * disables both fields and their labels.
     */
    private void rb_noActionPerformed(ActionEvent evt)
    {
        if (rb_yes.isSelected())
        {
            lbl1.setEnabled(true);
            lbl2.setEnabled(true);
            keynumber.setEnabled(true);
            keyanzahl.setEnabled(true);
        }
        else
        {
            lbl1.setEnabled(false);
            lbl2.setEnabled(false);
            keynumber.setEnabled(false);
            keyanzahl.setEnabled(false);
        }
    }

}
