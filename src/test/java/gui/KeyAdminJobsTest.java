/*
 * Drives the real windows on the Swing event thread against a SQLite file that every test refills
 * with the same data. The tests reach private components through reflection, press buttons, and
 * wait by polling for windows and table rows. Actions that open a modal dialog are queued with
 * invokeLater so that the test thread can find the dialog and answer it. The last test calls the
 * number dialog directly and checks each reason it rejects a start number.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import keyadmin.PConfig;
import keyadmin.db.DB_Anfragen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import printing.Drucken_Schluesseldetails;

/**
 * Each job once through the program's windows, on a database under target/, and the rules of the
 * key-number dialog.
 */
class KeyAdminJobsTest {

    /**
     * The same text that addKeyToPerson stores as the received date of a key handed out during a
     * test.
     */
    private static final String TODAY = LocalDate.now().toString();

    @BeforeEach
    void fillDatabase() throws Exception {
        // A query through DB_Anfragen creates the folder and the tables first, so the plain
        // connection below can delete from them.
        new DB_Anfragen().getKeys("");
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + PConfig.getDBDir() + PConfig.getDBName());
                Statement st = con.createStatement()) {
            // Two persons named Muster, Max with pids 1 and 2; pid 1 holds key 1 as numbers 12 and
            // 15, pid 3 holds it without a number, key 2 has no holders, and key 1 opens both
            // rooms.
            for (String sql : new String[]{"DELETE FROM schluessel", "DELETE FROM personen", "DELETE FROM raeume",
                "DELETE FROM schluessel_personen", "DELETE FROM schluessel_raeume",
                "INSERT INTO schluessel VALUES (1, 'A-100', 'Haupteingang', 'Tresor'), (2, 'B-200', 'Keller', '')",
                "INSERT INTO personen VALUES (1, 'Muster', 'Max'), (2, 'Muster', 'Max'), (3, 'Beispiel', 'Erika')",
                "INSERT INTO raeume VALUES (1, '0.01', 'Büro', 'Haus A'), (2, 'K.12', 'Lager', 'Haus B')",
                "INSERT INTO schluessel_personen VALUES (1, 1, 12, '2026-01-02'), (1, 1, 15, '2026-01-02'),"
                + " (1, 3, NULL, '2026-02-03'), (1, 2, 7, '2026-03-04')",
                "INSERT INTO schluessel_raeume VALUES (1, 1), (1, 2)"}) {
                st.executeUpdate(sql);
            }
        }
    }

    @Test
    void startListsAndSearchesKeys() throws Exception {
        StartFrame start = onEdt(StartFrame::getInstance);
        JTextField search = field(start, "search");
        // Only "B-200 Keller" contains "kel", so a single row is left.
        type(search, "kel");
        assertEquals(List.of("2|B-200|Keller|"), rows(field(start, "keytable")));
        // Clearing the field lists all keys again, ordered by number.
        type(search, "");
        assertEquals(List.of("1|A-100|Haupteingang|Tresor", "2|B-200|Keller|"), rows(field(start, "keytable")));
    }

    @Test
    void detailsShowHoldersPerNumberAndRooms() throws Exception {
        KeyDetails details = openDetails("1");
        assertEquals("A-100", this.<JLabel>field(details, "details_keyname").getText());
        assertEquals("Haupteingang", this.<JLabel>field(details, "details_keynote").getText());
        assertEquals("Tresor", this.<JLabel>field(details, "details_info").getText());
        // The expected holder list has one row per stored number, sorted by name and then pid; a
        // key without a number shows an empty number cell.
        awaitRows(field(details, "keylist"), "Beispiel, Erika|3||2026-02-03", "Muster, Max|1|12|2026-01-02",
                "Muster, Max|1|15|2026-01-02", "Muster, Max|2|7|2026-03-04");
        awaitRows(field(details, "roomlist"), "0.01|Büro|Haus A", "K.12|Lager|Haus B");
    }

    @Test
    void handKeyToPersonWithNumbersWithoutNumberOrNotAtAll() throws Exception {
        KeyDetails details = openDetails("2");
        PersonAddKeyKeynumber numbers = choosePerson(details, "3");
        // Key 2 has no numbers yet, so the proposed start number is expected to be 1.
        await(() -> "1".equals(this.<JTextField>field(numbers, "keynumber").getText()));
        onEdt(() -> {
            // Choosing yes with a count of 2 is expected to store numbers 1 and 2 for pid 3.
            this.<AbstractButton>field(numbers, "rb_yes").doClick();
            this.<JTextField>field(numbers, "keyanzahl").setText("2");
            this.<AbstractButton>field(numbers, "ok").doClick();
            return null;
        });
        awaitRows(field(details, "keylist"), "Beispiel, Erika|3|1|" + TODAY, "Beispiel, Erika|3|2|" + TODAY);

        PersonAddKeyKeynumber nein = choosePerson(details, "1");
        onEdt(() -> {
            // Pressing ok without choosing yes is expected to store one key without a number for
            // pid 1.
            this.<AbstractButton>field(nein, "ok").doClick();
            return null;
        });
        awaitRows(field(details, "keylist"), "Beispiel, Erika|3|1|" + TODAY, "Beispiel, Erika|3|2|" + TODAY,
                "Muster, Max|1||" + TODAY);

        PersonAddKeyKeynumber closed = choosePerson(details, "2");
        onEdt(() -> {
            // Closing the number dialog by its window button is expected to store nothing.
            closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Waiting until KeyAddPerson has closed makes sure its ok handler has finished before the
        // rows are compared.
        awaitGone(KeyAddPerson.class);
        awaitRows(field(details, "keylist"), "Beispiel, Erika|3|1|" + TODAY, "Beispiel, Erika|3|2|" + TODAY,
                "Muster, Max|1||" + TODAY);
    }

    @Test
    void takeBackKeyOfOneOfTwoHoldersWithTheSameName() throws Exception {
        KeyDetails details = openDetails("1");
        JTable keylist = field(details, "keylist");
        awaitRows(keylist, "Beispiel, Erika|3||2026-02-03", "Muster, Max|1|12|2026-01-02",
                "Muster, Max|1|15|2026-01-02", "Muster, Max|2|7|2026-03-04");
        // Row 3 is the Muster, Max with pid 2; the rows of pid 1 must stay, because the delete
        // goes by pid and not by name.
        clickRow(keylist, 3);
        later(details, "personremove");
        answer(JOptionPane.YES_OPTION);
        awaitRows(keylist, "Beispiel, Erika|3||2026-02-03", "Muster, Max|1|12|2026-01-02", "Muster, Max|1|15|2026-01-02");
    }

    @Test
    void addRoomToKey() throws Exception {
        KeyDetails details = openDetails("2");
        later(details, "roomadd");
        KeyAddRoom dialog = awaitWindow(KeyAddRoom.class);
        onEdt(() -> {
            // Room 2 is K.12, the only room key 2 then opens.
            selectRow(field(dialog, "roomlist"), "2");
            this.<AbstractButton>field(dialog, "ok").doClick();
            return null;
        });
        awaitRows(field(details, "roomlist"), "K.12|Lager|Haus B");
    }

    @Test
    void removeRoomFromKey() throws Exception {
        KeyDetails details = openDetails("1");
        JTable roomlist = field(details, "roomlist");
        awaitRows(roomlist, "0.01|Büro|Haus A", "K.12|Lager|Haus B");
        // Row 0 is room 0.01; removing it is expected to leave K.12.
        clickRow(roomlist, 0);
        later(details, "roomremove");
        answer(JOptionPane.YES_OPTION);
        awaitRows(roomlist, "K.12|Lager|Haus B");
    }

    @Test
    void printKeyDetails() throws Exception {
        KeyDetails details = openDetails("1");
        awaitRows(field(details, "roomlist"), "0.01|Büro|Haus A", "K.12|Lager|Haus B");
        later(details, "keylistprint");
        // answer confirms a message, or disposes the dialog if it holds no JOptionPane, such as a
        // print dialog.
        answer(JOptionPane.OK_OPTION);
        List<String> printed = new ArrayList<>();
        // The rows are built again from KeyDetails' own key, holder and room fields, and then
        // checked cell by cell.
        for (String[] row : StartFrame.getInstance().prepareSchluesseldetails(field(details, "k"), field(details, "personenliste"), field(details, "rooms"))) {
            printed.add(String.join("|", row));
        }
        // Pid 3 has an empty number cell, and pid 1's two numbers are joined as "12, 15".
        assertTrue(printed.containsAll(List.of("Schlüsselnummer:|A-100|", "Schlüsselbezeichnung:|Haupteingang|",
                "Schlüsselnotiz:|Tresor|", "Beispiel, Erika|3|", "Muster, Max|1|12, 15", "Muster, Max|2|7",
                "0.01|Büro|Haus A", "K.12|Lager|Haus B")), printed.toString());

        ArrayList<String[]> rows = new ArrayList<>();
        // A hundred rows are more than fit on one page, so the job has to span several.
        for (int i = 0; i < 100; i++) {
            rows.add(new String[]{"a", "b", "c"});
        }
        AtomicReference<Drucken_Schluesseldetails> job = new AtomicReference<>();
        // The constructor blocks in the print dialog, so it runs later on the event thread while
        // answer closes the dialog; the reference is set only once the constructor has returned.
        SwingUtilities.invokeLater(() -> job.set(new Drucken_Schluesseldetails(new int[]{30, 50, 20}, "portrait", rows)));
        answer(JOptionPane.OK_OPTION);
        await(() -> job.get() != null);
        // The page is drawn directly into an image, in the default page format, so the layout can
        // be checked without a printer.
        PageFormat pf = new PageFormat();
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        assertEquals(Printable.PAGE_EXISTS, job.get().print(g, pf, 0));
        int x0 = (int) pf.getImageableX();
        double w = pf.getImageableWidth();
        // Column widths 30, 50 and 20 make the cells start at 0, 30 and 80 percent of the
        // imageable width.
        int[] cellStarts = {x0, (int) (x0 + w * 0.3), (int) (x0 + w * 0.8)};
        int firstRow = (int) pf.getImageableY();
        for (int x = x0; x < x0 + w; x++) {
            boolean inCell = false;
            for (int start : cellStarts) {
                // Each cell holds one letter, so ink is allowed only within 8 pixels after the
                // start of a cell.
                inCell |= start <= x && x < start + 8;
            }
            boolean inked = false;
            for (int y = firstRow; y < firstRow + 10; y++) {
                // The low byte of a pixel is its blue part; below 128 on the white page counts as
                // ink.
                inked |= (page.getRGB(x, y) & 0xFF) < 128;
            }
            assertTrue(inCell || !inked, "ink outside the cells at x=" + x);
        }
        int pages = 1;
        while (job.get().print(g, pf, pages) == Printable.PAGE_EXISTS) {
            pages++;
        }
        // More than one page proves that the rows spill over, and fewer than 100 proves that a
        // page holds more than one row.
        assertTrue(pages > 1 && pages < 100, "pages: " + pages);
    }

    @Test
    void keynumberDialogOkChecksTheStartNumber() throws Exception {
        // With modal false, setVisible returns at once, so the test can go on while the dialog is
        // open.
        PersonAddKeyKeynumber dialog = onEdt(() -> new PersonAddKeyKeynumber((JFrame) null, false, "1"));
        onEdt(() -> {
            dialog.setVisible(true);
            return null;
        });
        JTextField keynumber = field(dialog, "keynumber");
        // Key 1's highest number is 15, so the proposed start is expected to be 16.
        await(() -> "16".equals(keynumber.getText()));
        JLabel warning = field(dialog, "warning");
        // Each text is paired with the warning it should bring: a number already taken, a blank,
        // zero, and a text with letters.
        String[][] cases = {{"12", "Diese Nummer ist bereits vergeben!"}, {" ", "Dies ist keine gültige Nummer!"},
            {"0", "Sie müssen eine Zahl größer 0 eingeben!"}, {"1x", "Dies ist keine gültige Nummer!"}};
        onEdt(() -> {
            this.<AbstractButton>field(dialog, "rb_yes").doClick();
            for (String[] c : cases) {
                keynumber.setText(c[0]);
                this.<AbstractButton>field(dialog, "ok").doClick();
                assertEquals(c[1], warning.getText(), "for " + c[0]);
                // After a rejected number the dialog must stay open and keep RET at "-1".
                assertTrue(warning.isVisible() && dialog.isDisplayable() && "-1".equals(dialog.RET));
            }
            keynumber.setText("16");
            this.<AbstractButton>field(dialog, "ok").doClick();
            return null;
        });
        assertFalse(dialog.isDisplayable());
        assertEquals("16", dialog.RET);
        // With no count entered, one key is expected.
        assertEquals("1", dialog.RETANZAHL);
    }

    /**
     * Opens the details for the key with this sid through the main window's own Details button.
     */
    private KeyDetails openDetails(String sid) throws Exception {
        StartFrame start = onEdt(StartFrame::getInstance);
        onEdt(() -> {
            start.loadKeys("");
            selectRow(field(start, "keytable"), sid);
            this.<AbstractButton>field(start, "details").doClick();
            return null;
        });
        KeyDetails details = awaitWindow(KeyDetails.class);
        // Waits until the dialog shows this key's number, since a reused KeyDetails may still show
        // the previous key.
        await(() -> this.<JLabel>field(details, "details_keyname").getText().equals(new DB_Anfragen().getKey(sid).getKeyname()));
        return details;
    }

    /**
     * Chooses the person in KeyAddPerson and returns the number dialog that its ok opens.
     */
    private PersonAddKeyKeynumber choosePerson(KeyDetails details, String pid) throws Exception {
        later(details, "personadd");
        KeyAddPerson persons = awaitWindow(KeyAddPerson.class);
        onEdt(() -> {
            selectRow(field(persons, "personlist"), pid);
            return null;
        });
        later(persons, "ok");
        return awaitWindow(PersonAddKeyKeynumber.class);
    }

    /**
     * When no row has this first cell, the selection is left as it was.
     */
    private static void selectRow(JTable table, String firstCell) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (firstCell.equals(String.valueOf(table.getValueAt(i, 0)))) {
                table.setRowSelectionInterval(i, i);
            }
        }
    }

    /**
     * Selects the row by a mouse click, the way that enables the remove buttons.
     */
    private static void clickRow(JTable table, int row) throws Exception {
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            // The selection is set before the click, so the click handler finds a row already
            // selected.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            return null;
        });
    }

    private static void type(JTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // setText alone fires no key event, and StartFrame only searches on key release, so
            // one release is sent as well.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
            return null;
        });
    }

    /**
     * Presses the button later, since what it opens is modal.
     */
    private void later(Object window, String button) {
        AbstractButton b = field(window, button);
        // invokeLater returns at once, so the test thread is not blocked while the modal window
        // waits.
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Answers the message or question that is shown; another dialog, such as a print dialog, is
     * closed.
     */
    private static void answer(int option) throws Exception {
        AtomicReference<Dialog> shown = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The program's own picker dialogs are skipped, so only a message or a print
                // dialog is answered; if several are showing, the last one found is used.
                if (w instanceof Dialog && w.isShowing() && !(w instanceof KeyAddPerson || w instanceof KeyAddRoom || w instanceof PersonAddKeyKeynumber)) {
                    shown.set((Dialog) w);
                }
            }
            return shown.get() != null;
        });
        onEdt(() -> {
            List<JOptionPane> panes = new ArrayList<>();
            collect(shown.get(), panes);
            if (panes.isEmpty()) {
                shown.get().dispose();
            } else {
                // Setting the value of a JOptionPane closes its dialog and makes the waiting show
                // call return that option.
                panes.get(0).setValue(option);
            }
            return null;
        });
    }

    private static void collect(java.awt.Container c, List<JOptionPane> panes) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                panes.add((JOptionPane) child);
            } else if (child instanceof java.awt.Container) {
                collect((java.awt.Container) child, panes);
            }
        }
    }

    private static <T extends Window> T awaitWindow(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                // The last showing window of the type wins, and closed windows that still exist
                // are ignored.
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void awaitGone(Class<? extends Window> type) throws Exception {
        await(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> type.isInstance(w) && w.isShowing()));
    }

    private static void awaitRows(JTable table, String... expected) throws Exception {
        List<String> want = List.of(expected);
        try {
            await(() -> want.equals(rows(table)));
        } catch (AssertionError timeout) {
            // On a timeout, comparing once more on the event thread reports the actual rows
            // instead of just "timed out".
            assertEquals(want, onEdt(() -> rows(table)));
        }
    }

    private static List<String> rows(JTable table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                // Null cells become "", so an empty number cell reads "a||b".
                cells.add(table.getValueAt(r, c) == null ? "" : table.getValueAt(r, c).toString());
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // It polls up to 100 times, 100 ms apart, so it waits about ten seconds before failing.
        for (int i = 0; i < 100; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the action on the event thread and waits for it. A checked exception is handed back and
     * thrown on the test thread; an error such as a failed assertion makes invokeAndWait throw
     * InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> action) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the runtime class itself, not those it
            // inherits.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
