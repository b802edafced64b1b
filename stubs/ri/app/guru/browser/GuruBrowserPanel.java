// Stand-in for the maker's Guru browser panel (the maker's panels cannot be had here):
// it lists the keys of the objects that the Guru stand-in holds.
package ri.app.guru.browser;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.Query;
import ri.core.panel.Emit;

public class GuruBrowserPanel extends JPanel
{
  private DefaultTableModel _model = new DefaultTableModel(new String[] { "ri.sys.Cid", "Keys" }, 0);

  public GuruBrowserPanel(Object owner)
  {
    super(new BorderLayout());
    JButton butnRefresh = new JButton("Refresh");
    butnRefresh.addActionListener(e -> refresh());
    JTable table = new JTable(_model);
    JScrollPane scrollPane = new JScrollPane(table);
    // the parts take over a popup menu set on this panel, since they cover all of it
    for (JComponent c : new JComponent[] { table, scrollPane, scrollPane.getViewport(), butnRefresh }) c.setInheritsPopupMenu(true);
    add(scrollPane, BorderLayout.CENTER);
    add(butnRefresh, BorderLayout.SOUTH);
    refresh();
  }

  public void refresh()
  {
    _model.setRowCount(0);
    try
    {
      List<KeyValMap> objects = GuruAccess.localHookup(false).objList(new Query(""));
      for (KeyValMap keys : objects) _model.addRow(new Object[] { keys.getValFor("ri.sys.Cid"), keys.toString() });
    }
    catch (GuruException e)
    {
      Emit.out("Guru browser: " + e.getMessage());
    }
  }
}
