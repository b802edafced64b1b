/*
 * Gives a non-modal window that, each time it is shown, fills a read-only text area with the
 * table's database file, last SQL and bound values, query version, and row and column counts.
 */
package ri.core.rtpanel.datatable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ri.core.panel.PanelUtil;

/** Shows a data table's database, SQL, query version and counts. */
public class DatatableDebugModeDialog extends JDialog
{
  private DataTable _dataTable;
  private JTextArea _text = new JTextArea(10, 60);

  public DatatableDebugModeDialog(DataTable dataTable)
  {
    super(PanelUtil.getFrameFor(dataTable), "DataTable Debug", false);
    _dataTable = dataTable;
    _text.setEditable(false);
    getContentPane().add(new JScrollPane(_text));
    pack();
  }

  public void setVisible(boolean b)
  {
    // The text is refreshed only when shown; countRows runs a new COUNT query, so it can differ
    // from the held row count.
    if (b)
    {
      RowColModel m = _dataTable.getModel();
      _text.setText("Database: " + m.getDatabaseFile() + "\nSQL: " + m.getLastSql() + "\nValues: " + m.getLastValues()
          + "\nQuery version: " + m.getQueryVersion() + "\nRows: " + m.getRowCount() + " (count " + m.countRows() + ")"
          + "\nColumns: " + m.getColumnCount());
    }
    super.setVisible(b);
  }
}
