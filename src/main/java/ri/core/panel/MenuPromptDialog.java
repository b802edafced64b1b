/*
 * Shows a modal single-selection list; a mouse click or Enter calls `pick`. `pick` stores the
 * selection and closes the dialog only when something is selected. The constructor does not show
 * the dialog, so the caller calls setVisible and then reads `getSelectedValue`. Closing the window
 * another way leaves null.
 */
package ri.core.panel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ri.core.util.RiString;

/** A modal menu of items: a click or Enter picks one. */
public class MenuPromptDialog extends JDialog
{
  private JList<RiString> _list;
  private Object _selected = null;

  public MenuPromptDialog(JFrame parent, String title, RiString[] items, int selected, boolean useScrollBars)
  {
    super(parent, title, true);
    _list = new JList<RiString>((items == null) ? new RiString[0] : items);
    _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // A negative index leaves nothing selected.
    if (selected >= 0) _list.setSelectedIndex(selected);
    _list.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        pick();
      }
    });
    _list.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) pick();
      }
    });
    if (useScrollBars)
    {
      // The list is limited to eight visible rows only when it scrolls.
      _list.setVisibleRowCount(8);
      getContentPane().add(new JScrollPane(_list));
    }
    else getContentPane().add(_list);
    pack();
    setLocationRelativeTo(parent);
  }

  private void pick()
  {
    _selected = _list.getSelectedValue();
    // A click or Enter with nothing selected keeps the dialog open.
    if (_selected != null) dispose();
  }

  /** @return the picked item, or null */
  public Object getSelectedValue()
  {
    return _selected;
  }
}
