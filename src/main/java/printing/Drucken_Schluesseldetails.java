/*
 * Printable that runs the whole job from its constructor: it sets the orientation, shows the print
 * dialog and, only if that dialog is confirmed, prints synchronously. Printing errors are shown in
 * a message instead of being thrown. print lays out fixed-height lines, as many per page as fit,
 * and clips each cell to its share of the width.
 */
package printing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Prints rows of three cells after the print dialog; each column takes its percentage of the
 * page width, in columnWidths, and the rows run over as many pages as they need.
 */
public class Drucken_Schluesseldetails implements Printable {

    private final int[] columnWidths;
    private final ArrayList<String[]> rows;

    /**
     * Any orientation other than "landscape", null included, prints in portrait.
     */
    public Drucken_Schluesseldetails(int[] columnWidths, String orientation, ArrayList<String[]> rows) {
        this.columnWidths = columnWidths;
        this.rows = rows;
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pf = job.defaultPage();
        pf.setOrientation("landscape".equals(orientation) ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        job.setPrintable(this, pf);
        try {
            if (job.printDialog()) {
                // The print dialog returns false when cancelled, and then nothing is printed.
                job.print();
            }
        } catch (PrinterException ex) {
            JOptionPane.showMessageDialog(null, "Fehler beim Drucken: " + ex.getMessage(), "Drucken", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        g.setFont(new Font("Dialog", Font.PLAIN, 10));
        g.setColor(Color.BLACK);
        int lineHeight = g.getFontMetrics().getHeight();
        // With an imageable height of 648 and a line height of 13 there are 49 rows a page; if the
        // height is smaller than one line, one row is still printed a page.
        int rowsPerPage = Math.max(1, (int) (pf.getImageableHeight() / lineHeight));
        // For 100 rows at 49 a page, pages 0 to 2 exist; page 3 would start at row 147, so the job
        // ends there.
        if (page * rowsPerPage >= rows.size()) {
            return NO_SUCH_PAGE;
        }
        int top = (int) pf.getImageableY();
        for (int r = page * rowsPerPage; r < Math.min(rows.size(), (page + 1) * rowsPerPage); r++) {
            double x = pf.getImageableX();
            for (int c = 0; c < columnWidths.length; c++) {
                // The cell width is truncated to whole units; 30 percent of 468 gives 140.
                int width = (int) (pf.getImageableWidth() * columnWidths[c] / 100);
                // The clip of the new Graphics cuts text that is longer than its cell instead of
                // letting it run into the next cell.
                Graphics cell = g.create((int) x, top, width, lineHeight);
                // Each row must have at least as many cells as there are columnWidths, or this
                // index fails.
                cell.drawString(rows.get(r)[c], 0, cell.getFontMetrics().getAscent());
                cell.dispose();
                // x is summed as a double from the exact share, so the rounding of width does not
                // add up across the columns.
                x += pf.getImageableWidth() * columnWidths[c] / 100;
            }
            top += lineHeight;
        }
        return PAGE_EXISTS;
    }
}
