package ri.core.util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/** Text on the system clipboard. */
public class ClipboardUtil
{
  public static void putToClipboard(String s)
  {
    StringSelection sel = new StringSelection(s);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
  }

  /** @return the clipboard's text, or null when it holds none */
  public static String getClipboardAsString(Object requestor)
  {
    try
    {
      return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getContents(requestor).getTransferData(DataFlavor.stringFlavor);
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
