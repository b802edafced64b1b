package ri.core.panel;

import java.awt.Component;
import java.awt.Frame;

public class PanelUtil
{
  /** @return the frame that holds the component (through dialog owners), or null */
  public static Frame getFrameFor(Component c)
  {
    while (c != null && !(c instanceof Frame)) c = c.getParent();
    return (Frame)c;
  }
}
