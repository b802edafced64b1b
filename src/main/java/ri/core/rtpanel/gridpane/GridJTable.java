package ri.core.rtpanel.gridpane;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import ri.core.rtpanel.datatable.VisibleTableModelEvent;

/** A table that repaints for a data update only when it shows the changed rows. */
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
  }
}
