// Stand-in for the maker's hardware-connection panels (the maker's panels cannot be had here):
// it draws the named patterns with LogicScopeSimple.
package ri.app.digital.hwconn;

import ri.app.digital.logicanal.JumpToCoordinator;
import ri.core.digital.pattern.PatternSettings;
import ri.core.panel.Emit;
import ri.core.rtpanel.logicscopesimple.LogicScopeSimple;

public class HwGuiPanels extends LogicScopeSimple
{
  private static final int BASE_SCALE = 12;

  public HwGuiPanels(JumpToCoordinator coordinator)
  {
  }

  /** Show the pattern of these settings, replacing one of the same name. */
  public void setFrom(PatternSettings settings)
  {
    try
    {
      setPattern(String.valueOf(settings.getName()), settings.toPattern(), settings.getDescription());
    }
    catch (IllegalArgumentException e)
    {
      Emit.out("LogicScope: unable to show pattern " + settings.getName() + " because: " + e.getMessage());
    }
  }

  /** zoom: a factor of the normal scale */
  public void zoomMessageReceived(String zoom)
  {
    try
    {
      setScale((int)Math.round(BASE_SCALE * Double.parseDouble(zoom.trim())));
    }
    catch (Exception e)
    {
      Emit.out("LogicScope: bad zoom '" + zoom + "'");
    }
  }

  public void clearOutPatterns()
  {
    clearPatterns();
  }

  public void containerWindowResized()
  {
    revalidate();
    repaint();
  }
}
