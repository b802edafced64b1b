package ri.core.rtpanel.gridpane;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import ri.core.rtpanel.datatable.VisibleTableModelEvent;
import ri.core.util.RiColor;

/**
 * A table that repaints for a data update only when it shows the changed rows; for a grid pane it
 * also shows the model's color and selects the found row.
 */
public class GridJTable extends JTable
{
  public GridJTable(TableModel model, int visibleRows, boolean showGrid)
  {
    super(model);
    setShowGrid(showGrid);
    setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, visibleRows * getRowHeight()));
  }

  public void tableChanged(TableModelEvent e)
  {
    if (e instanceof VisibleTableModelEvent && !((VisibleTableModelEvent)e).isVisible(this)) return;
    super.tableChanged(e);
    if (!(getModel() instanceof GridDbTableModel)) return;
    GridDbTableModel model = (GridDbTableModel)getModel();
    Color color = RiColor.instance().getColor(model.getColor());
    if (color != null) setBackground(color);
    int row = model.getFoundRow();
    if (row < 0 || row >= getRowCount()) return;
    setRowSelectionInterval(row, row);
    scrollRectToVisible(getCellRect(row, 0, true));
  }
}
