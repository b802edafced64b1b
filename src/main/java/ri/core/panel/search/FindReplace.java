package ri.core.panel.search;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import ri.core.panel.Emit;

/** Simple find: selects the next match after the caret, wrapping to the start. */
public class FindReplace
{
  private static String _lastText = null;

  /** Ask for the text to find (unless findAgain and there is a last text), then find it. */
  public static boolean doSearch(Component parent, JTextComponent t, boolean findAgain)
  {
    if (!findAgain || _lastText == null)
    {
      String s = JOptionPane.showInputDialog(parent, "Find:", _lastText);
      if (s == null || s.length() == 0) return false;
      _lastText = s;
    }
    return doSearch(t, _lastText);
  }

  /** Find and select the text after the caret, wrapping to the start. */
  public static boolean doSearch(JTextComponent t, String text)
  {
    if (text == null || text.length() == 0) return false;
    _lastText = text;
    String all = t.getText();
    int pos = all.indexOf(text, t.getSelectionEnd());
    if (pos < 0) pos = all.indexOf(text);
    if (pos < 0)
    {
      Emit.out("Not found: " + text);
      return false;
    }
    t.setCaretPosition(pos);
    t.moveCaretPosition(pos + text.length());
    t.requestFocusInWindow();
    return true;
  }
}
