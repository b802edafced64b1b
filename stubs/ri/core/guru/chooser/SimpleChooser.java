// Stand-in for the Guru client's object chooser (the Guru server cannot be had here).
package ri.core.guru.chooser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.Query;
import ri.core.panel.Emit;

/** A modal list of the stored objects that match the constraints, with the display keys as columns. */
public class SimpleChooser extends JDialog
{
  private List<KeyValMap> _objects = new ArrayList<KeyValMap>();
  private KeyValMap _selected = null;

  public SimpleChooser(Frame parent, String title, String orderKeys, String constraints, String displayKeys, boolean globalScope)
  {
    super(parent, title, true);
    try
    {
      _objects = GuruAccess.localHookup(false).objList(new Query(constraints));
    }
    catch (GuruException e)
    {
      Emit.out("Guru chooser: " + e.getMessage());
    }
    final String[] order = (orderKeys == null) ? new String[0] : orderKeys.split(",");
    _objects.sort((a, b) -> {
      for (String key : order)
      {
        int c = String.valueOf(a.getValFor(key)).compareTo(String.valueOf(b.getValFor(key)));
        if (c != 0) return c;
      }
      return 0;
    });
    String[] columns = ((displayKeys == null) ? "ri.sys.Cid" : displayKeys).split(",");
    DefaultTableModel model = new DefaultTableModel(columns, 0)
    {
      public boolean isCellEditable(int row, int col)
      {
        return false;
      }
    };
    for (KeyValMap keys : _objects)
    {
      Object[] row = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) row[i] = keys.getValFor(columns[i]);
      model.addRow(row);
    }
    final JTable table = new JTable(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JButton butnSelect = new JButton("Select");
    JButton butnCancel = new JButton("Cancel");
    butnSelect.addActionListener(e -> {
      int row = table.getSelectedRow();
      _selected = (row < 0) ? null : _objects.get(row);
      dispose();
    });
    butnCancel.addActionListener(e -> dispose());
    JPanel pnlS = new JPanel();
    pnlS.add(butnSelect);
    pnlS.add(butnCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    getContentPane().add(pnlS, BorderLayout.SOUTH);
    setSize(600, 300);
    setLocationRelativeTo(parent);
  }

  /** @return "ri.sys.Cid=&lt;cid&gt;" of the chosen object, or null */
  public String getSelected()
  {
    return (_selected == null) ? null : "ri.sys.Cid=" + _selected.getValFor("ri.sys.Cid");
  }

  /** @return the keys of the chosen object, or null */
  public KeyValMap getSelectedKeys()
  {
    return _selected;
  }
}
