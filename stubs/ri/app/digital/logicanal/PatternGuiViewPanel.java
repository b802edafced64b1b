// Stand-in for the maker's logic-analyzer pattern view (the maker's panels cannot be had here):
// it draws the pattern with LogicScopeSimple.
package ri.app.digital.logicanal;

import ri.core.digital.pattern.RiDigitalPattern;
import ri.core.rtpanel.logicscopesimple.LogicScopeSimple;

public class PatternGuiViewPanel extends LogicScopeSimple
{
  public PatternGuiViewPanel(Object owner, boolean showSignals, boolean showTimeline)
  {
  }

  public void loadFrom(RiDigitalPattern pattern, boolean append)
  {
    if (!append) clearPatterns();
    setPattern("#" + getPatternNames().size(), pattern, null);
  }

  public void resized()
  {
    revalidate();
    repaint();
  }
}
