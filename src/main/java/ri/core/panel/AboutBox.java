/*
 * Shows a modal dialog with one label per line, an optional icon on the left and an OK button that
 * disposes it. Because the dialog is modal, the constructor returns only after it closes.
 * `getYearStringFor` builds a year range from the current calendar year.
 */
package ri.core.panel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A modal box that shows lines of text. */
public class AboutBox extends JDialog
{
  public AboutBox(Frame parent, Object[] lines, Icon icon)
  {
    super(parent, "About", true);
    JPanel pnlText = new JPanel(new GridLayout(0, 1));
    pnlText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // String.valueOf writes a null line as "null".
    for (Object line : lines) pnlText.add(new JLabel(String.valueOf(line)));
    JButton butnOk = new JButton("OK");
    butnOk.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    JPanel pnlS = new JPanel();
    pnlS.add(butnOk);
    getContentPane().setLayout(new BorderLayout());
    if (icon != null) getContentPane().add(new JLabel(icon), BorderLayout.WEST);
    getContentPane().add(pnlText, BorderLayout.CENTER);
    getContentPane().add(pnlS, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    // The dialog is modal, so this call blocks until OK or the window's close button.
    setVisible(true);
  }

  /** @return e.g. "2011-2026", or just the year when it is this year */
  public static String getYearStringFor(int firstYear)
  {
    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    // A first year later than this year is returned alone, with no range.
    return (thisYear > firstYear) ? firstYear + "-" + thisYear : "" + firstYear;
  }
}
