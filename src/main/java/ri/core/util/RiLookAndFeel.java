package ri.core.util;

import javax.swing.UIManager;

public class RiLookAndFeel
{
  /** Use the system look and feel; the default one stays if it fails. */
  public static void init(String[] args)
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {
      // keep the default
    }
  }
}
