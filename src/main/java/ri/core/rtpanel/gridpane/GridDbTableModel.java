package ri.core.rtpanel.gridpane;

import ri.core.rtpanel.datatable.RowColModel;

/** The query behind a grid pane. */
public class GridDbTableModel extends RowColModel
{
}
