package ri.core.rtpanel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.fife.ui.rtextarea.RTextArea;

import ri.core.panel.Emit;
import ri.core.util.RiColor;
import ri.core.util.RiString;

/**
 * The base of every RtPanel widget: its GUI component, its place under an owner widget, its menu,
 * and the sub-message headers that all widgets share.
 */
public abstract class RtWidget_
{
  protected RtPanel _rtPanel;
  protected String _widgetId = null;
  protected String _widgetDescription;
  protected RtWidget_ _parent = null;
  protected RtWidget_ _me = this;
  protected boolean _checkForModified = false;
  protected RtWidget_Menu _menuWidget = null;
  protected JScrollPane _scrollPane = null;

  private JComponent _guiComponent = null;
  private String _ownerId = null;
  private String _frameRatio = null;
  private boolean _attached = false;
  /** for a menu widget: the popup or menu built for it */
  JComponent _menuGui = null;

  protected RtWidget_(RtPanel rtPanel, String description)
  {
    _rtPanel = rtPanel;
    _widgetDescription = description;
  }

  public JComponent getGuiComponent()
  {
    return _guiComponent;
  }

  public void setGuiComponent(JComponent c)
  {
    _guiComponent = c;
  }

  /** @return the component that shows this widget's popup menu */
  protected JComponent getGuiComponent_ForMenus()
  {
    return getGuiComponent();
  }

  /** Called once all headers of the creating message are parsed; the panel then attaches the widget to its owner. */
  public void doCreateViewAction()
  {
  }

  public Object getSelection()
  {
    return null;
  }

  public abstract void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException;

  /** The headers common to all widgets. @return false when the header is not one of them */
  protected boolean parseSubMsg(String hdr, String msg)
  {
    if (hdr.equals("owner"))
    {
      _ownerId = msg;
      _parent = _rtPanel.getWidgetNamed(msg);
      return true;
    }
    if (hdr.equals("frameratio"))
    {
      _frameRatio = msg;
      return true;
    }
    if (hdr.equals("color"))
    {
      setVarColor(msg);
      return true;
    }
    if (hdr.equals("menu"))
    {
      RtWidget_ menu = _rtPanel.getWidgetNamed(msg);
      if (menu instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)menu);
      else Emit.out("Error: '" + msg + "' is not a menu widget");
      return true;
    }
    if (hdr.equals("checkformodified"))
    {
      _checkForModified = Boolean.parseBoolean(msg);
      return true;
    }
    return false;
  }

  /** Set the background colour of the GUI component; @return the colour name */
  protected String setVarColor(String nm)
  {
    Color c = RiColor.instance().getColor(nm);
    if (c != null && getGuiComponent() != null) getGuiComponent().setBackground(c);
    return nm;
  }

  /** Tags from 2000 go to the panel as menu events. */
  public void handleMenuAction(RiString label, int tag)
  {
    if (tag >= 2000) _rtPanel.emitSmForMenuAction((this instanceof RtWidget_Menu) ? (RtWidget_Menu)this : _menuWidget, label, null);
    else Emit.out("Error: Unrecognized Context Menu action: " + label + " (" + tag + ")");
  }

  /** Attach a menu: a submenu when this is a menu, else a popup on getGuiComponent_ForMenus. */
  public void setMenuWidget(RtWidget_Menu menu)
  {
    _menuWidget = menu;
    if (this instanceof RtWidget_Menu)
    {
      RiString name = menu.getNameInParent();
      JMenu sub = new JMenu((name != null) ? name.getString() : menu.getMenuTitle());
      fillMenu(sub, menu);
      if (_menuGui != null) _menuGui.add(sub);
      return;
    }
    JPopupMenu popup = new JPopupMenu(menu.getMenuTitle());
    fillMenu(popup, menu);
    JComponent c = getGuiComponent_ForMenus();
    // a syntax pane's editor shows its own popup menu instead of the component's
    if (c instanceof RTextArea) ((RTextArea)c).setPopupMenu(popup);
    else if (c != null) c.setComponentPopupMenu(popup);
  }

  /** Add the menu's items to its GUI; a click goes to the item's handler widget, else to the menu's owner. */
  void fillMenu(JComponent menuGui, final RtWidget_Menu menu)
  {
    menu._menuGui = menuGui;
    ArrayList<RiString> actions = menu.getMenuActions();
    for (int i = 0; i < actions.size(); i++)
    {
      RiString action = actions.get(i);
      if (action == null) continue;
      final int ndx = i;
      JMenuItem item = new JMenuItem(action.getString());
      item.setActionCommand(action.emitSelfAsString());
      action.setFontFor(item);
      action.setColorFor(item);
      menuGui.add(item);
      _rtPanel.getMenuItemsList().add(item);
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          RiString label = new RiString(e.getActionCommand());
          RtWidget_ handler = menu.getActionHandlers()[ndx];
          if (handler == null) handler = menu.getMenuOwner();
          handler.handleMenuAction(label, label.getTag());
        }
      });
    }
  }

  /** @return the first owner above the menu that is not a menu, or the menu itself for menu-bar menus */
  RtWidget_ getMenuOwner()
  {
    RtWidget_ w = _parent;
    while (w instanceof RtWidget_Menu) w = w._parent;
    return (w == null || w instanceof RtWidget_TopPane) ? this : w;
  }

  /** Attach this widget to the owner widget of that id (once). */
  public void setUpOwner(String ownerId)
  {
    if (ownerId == null || _attached) return;
    RtWidget_ owner = _rtPanel.getWidgetNamed(ownerId);
    if (owner == null)
    {
      Emit.out("Error: owner '" + ownerId + "' of " + _widgetDescription + " '" + _widgetId + "' not found");
      return;
    }
    try
    {
      owner.addWidgetComponent(this);
      _parent = owner;
      _attached = true;
    }
    catch (IllegalActionException e)
    {
      Emit.out("Error: " + e.getMessage());
    }
  }

  /** @return the owner id given by the 'owner' header, or null */
  String getOwnerId()
  {
    return _ownerId;
  }

  boolean isAttached()
  {
    return _attached;
  }

  public RtWidget_ getParent()
  {
    return _parent;
  }

  public JScrollPane getScrollPane()
  {
    return _scrollPane;
  }

  public String getFrameRatio()
  {
    return _frameRatio;
  }

  public boolean isSingleSelectPane()
  {
    return false;
  }

  public void containerWindowResized()
  {
  }

  public void doPostVisibleInitialize()
  {
  }

  public void closeDown()
  {
  }

  public void resetScrollbars()
  {
    if (_scrollPane != null) _scrollPane.getViewport().setViewPosition(new Point(0, 0));
  }

  public void doWidgetUndo()
  {
    JComponent c = getGuiComponent();
    if (c instanceof RtTextArea) ((RtTextArea)c).doWidgetUndo();
    else if (c instanceof RTextArea) ((RTextArea)c).undoLastAction();
    else Emit.out("Nothing to undo");
  }
}
