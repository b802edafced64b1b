package ri.core.panel;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Program output: printed, and appended to the transcript text area of every window that checked one out. */
public class Emit
{
  private static final StringBuilder _text = new StringBuilder();
  private static final Set<JTextArea> _areas = Collections.newSetFromMap(new WeakHashMap<JTextArea, Boolean>());
  private static JTextArea _lastArea = null;
  private static final Object _treeLock = new Component() {}.getTreeLock();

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
        // The AWT tree lock is taken before a text area's document lock, in the order that a thread
        // laying out a window takes them, so that windows built off the event thread cannot deadlock.
        synchronized (_treeLock)
        {
          _text.append(s).append('\n');
          for (JTextArea area : _areas)
          {
            area.append(s + "\n");
            area.setCaretPosition(area.getDocument().getLength());
          }
        }
      }
    });
  }

  /** @return a new transcript area that shows all of the output, in a scroll pane when asked, to place in a window */
  public static Component checkoutTextArea(boolean inScrollPane)
  {
    JTextArea area = new JTextArea(8, 60);
    area.setEditable(false);
    synchronized (_treeLock)
    {
      area.setText(_text.toString());
      _areas.add(area);
      _lastArea = area;
    }
    return inScrollPane ? new JScrollPane(area) : area;
  }

  /** Sets the rows of the transcript area checked out last. */
  public static void setTextAreaRows(int rows)
  {
    if (_lastArea != null) _lastArea.setRows(rows);
  }
}
