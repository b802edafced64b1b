/*
 * Acts as the root pane "top": ordinary child widgets are added as in a group pane, while menu
 * widgets become menus in one menu bar that is created on the first menu and set on the top
 * window.
 */
package ri.core.rtpanel;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/** The pane "top" that fills the panel; its menus go into the window's menu bar. */
public class RtWidget_TopPane extends RtWidget_GroupPane
{
  private JMenuBar _menuBar = null;

  protected RtWidget_TopPane(RtPanel rtPanel)
  {
    super(rtPanel);
    _widgetDescription = "TopPane";
  }

  @Override
  public void addWidgetComponent(RtWidget_ childWidget)
  {
    if (!(childWidget instanceof RtWidget_Menu))
    {
      super.addWidgetComponent(childWidget);
      return;
    }
    RtWidget_Menu menu = (RtWidget_Menu)childWidget;
    // The most recently added menu becomes this pane's menu widget.
    _menuWidget = menu;
    JMenu jmenu = new JMenu(menu.getMenuTitle());
    fillMenu(jmenu, menu);
    if (_menuBar == null)
    {
      _menuBar = new JMenuBar();
      // With no top window the bar is still built and filled but shown nowhere.
      if (_rtPanel.getTopWindow() != null) _rtPanel.getTopWindow().setJMenuBar(_menuBar);
    }
    _menuBar.add(jmenu);
    _menuBar.revalidate();
  }
}
