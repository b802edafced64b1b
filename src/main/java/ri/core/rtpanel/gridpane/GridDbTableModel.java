package ri.core.rtpanel.gridpane;

import ri.core.rtpanel.datatable.RowColModel;

/** The query behind a grid pane: its table shows the color and selects the row that find gives. */
public class GridDbTableModel extends RowColModel
{
  @Override
  public void setColor(String color)
  {
    super.setColor(color);
    fireTableRowsUpdated(0, getRowCount() - 1);
  }
}
