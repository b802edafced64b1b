package ri.core.panel;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Program output: printed, and appended to one shared transcript text area. */
public class Emit
{
  private static final JTextArea _transcript = new JTextArea(8, 60);

  public static void out(String s)
  {
    System.out.println(s);
    append(s);
  }

  public static void err(String s)
  {
    System.err.println(s);
    append(s);
  }

  private static void append(final String s)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        _transcript.append(s + "\n");
        _transcript.setCaretPosition(_transcript.getDocument().getLength());
      }
    });
  }

  /** @return the transcript, in a scroll pane when asked, to place in a window */
  public static Component checkoutTextArea(boolean inScrollPane)
  {
    _transcript.setEditable(false);
    return inScrollPane ? new JScrollPane(_transcript) : _transcript;
  }

  public static void setTextAreaRows(int rows)
  {
    _transcript.setRows(rows);
  }
}
