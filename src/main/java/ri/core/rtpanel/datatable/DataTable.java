/*
 * Shows the rows of one RowColModel query in a scrolling JTable whose row header is a JList of row
 * labels, and forwards the panel's query settings (table, columns, rules, tuple, sort, find,
 * titles) to that model. The model is the only source of data: the cell table reads it directly,
 * and the inner list model listens to it so that the labels and the selected row follow every
 * change. Commands queued with addDatabaseCmd run only when executeDatabaseCommands is called, and
 * the model is queried again afterwards. setDatabasePath and setRtPanel only take effect through a
 * later setDatabaseChannel, which is the call that hands the path to the model. The remaining
 * methods size, align, color and set the font of the three panes, or open the save dialog.
 */
package ri.core.rtpanel.datatable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jfree.ui.FontChooserDialog;

import ri.core.dbase.DbaseUtil;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.panel.PanelUtil;
import ri.core.rtpanel.RtPanel;
import ri.core.rtpanel.RtWidget_;
import ri.core.rtpanel.gridpane.GridJTable;
import ri.core.util.RiColor;

/**
 * A data table: pane 1 (X1Top) the column header, 2 (X2Left) the row labels, 3 (Y) the cells, all
 * showing one RowColModel query.
 */
public class DataTable extends JPanel
{
  /**
   * Holds both the query and its rows; all three panes show this one model.
   */
  private RowColModel _model = new RowColModel();
  private GridJTable _cells = new GridJTable(_model, 20, true);
  /**
   * Bridges the table model to the row-label list, and is registered as a listener on the model in
   * the constructor.
   */
  private RowLabels _rowLabelModel = new RowLabels();
  private JList<Object> _rowLabels = new JList<Object>(_rowLabelModel);
  private RtPanel _rtPanel = null;
  /**
   * Path from setDatabasePath; it reaches the model only when setDatabaseChannel runs.
   */
  private String _dbPath = null;
  /**
   * SQL queued by addDatabaseCmd, kept in order until executeDatabaseCommands runs and clears it.
   */
  private ArrayList<String> _dbCommands = new ArrayList<String>();
  private String _saveAttributes = null;
  private String _csvScript = null;
  /**
   * When true, each model change selects the last row instead of the found row; toggleDatascroll
   * flips it.
   */
  private boolean _followNewRows = false;

  /** The row labels: the display column of each row. */
  class RowLabels extends AbstractListModel<Object> implements TableModelListener
  {
    /**
     * One label per table row, so the list and the cells always have the same length.
     */
    public int getSize()
    {
      return _model.getRowCount();
    }

    public Object getElementAt(int i)
    {
      // The value of the display column, or the 1-based row number when that column is out of
      // range.
      return _model.getRowLabel(i);
    }

    public void tableChanged(TableModelEvent e)
    {
      // The max keeps the range at 0..0 when the table is empty, instead of 0..-1.
      fireContentsChanged(this, 0, Math.max(getSize() - 1, 0));
      // With 5 rows and following on, this is row 4; otherwise it is the find result, and -1 (no
      // match, or an empty table) skips the selection.
      final int row = _followNewRows ? getSize() - 1 : _model.getFoundRow();
      if (row < 0) return;
      // after the table itself has taken the change (listeners hear it last to first)
      SwingUtilities.invokeLater(() -> {
        // The row count is checked again when the task runs, since the rows may have changed in
        // the meantime.
        if (row >= _cells.getRowCount()) return;
        _cells.setRowSelectionInterval(row, row);
        _cells.scrollRectToVisible(_cells.getCellRect(row, 0, true));
      });
    }
  }

  public DataTable()
  {
    super(new BorderLayout());
    // Columns keep the widths they are given and the pane scrolls sideways, so the autoAdjust
    // methods can take effect.
    _cells.setAutoResizeMode(GridJTable.AUTO_RESIZE_OFF);
    // Label height must equal the table row height, or the labels drift out of line with their
    // rows; pickFont re-syncs both.
    _rowLabels.setFixedCellHeight(_cells.getRowHeight());
    _rowLabels.setBackground(getBackground());
    _model.addTableModelListener(_rowLabelModel);
    JScrollPane scrollPane = new JScrollPane(_cells);
    // As the row header, the label list scrolls vertically with the cells but stays fixed
    // horizontally.
    scrollPane.setRowHeaderView(_rowLabels);
    add(scrollPane, BorderLayout.CENTER);
  }

  public RowColModel getModel()
  {
    return _model;
  }

  public File getDatabaseFile()
  {
    return _model.getDatabaseFile();
  }

  public void createView()
  {
    _model.requery();
  }

  /** Run the queued databasecommand SQL as given, then query again. */
  public void executeDatabaseCommands()
  {
    // With nothing queued, no connection is opened and no requery happens.
    if (_dbCommands.isEmpty()) return;
    try (Connection c = DbaseUtil.doConnectToSqlite(getDatabaseFile().getPath(), true); Statement st = c.createStatement())
    {
      // Commands run in queue order on one statement; the first one that throws stops the rest,
      // and the failure is reported.
      for (String cmd : _dbCommands) st.execute(cmd);
    }
    catch (Exception e)
    {
      Emit.out("DataTable: database command failed because: " + e.getMessage());
    }
    // The queue is cleared even after a failure, so failed commands are not run again on the next
    // call.
    _dbCommands.clear();
    _model.requery();
  }

  public void setRtPanel(RtPanel rtPanel)
  {
    _rtPanel = rtPanel;
  }

  public void setDatabasePath(String path)
  {
    _dbPath = path;
  }

  /** The path given, else the panel's bdpath, else td_&lt;channel&gt;.sqlite. */
  public void setDatabaseChannel(String channel)
  {
    // A path given here wins; with no RtPanel, _dbPath is passed even when null. Example: no path,
    // no panel, channel "3" lets the model fall back to td_3.sqlite.
    _model.setDatabasePath((_dbPath != null || _rtPanel == null) ? _dbPath : _rtPanel.getDatabasePath());
    _model.setDatabaseChannel(channel);
  }

  public void addDatabaseCmd(String cmd)
  {
    _dbCommands.add(cmd);
  }

  public void setTableName(String table)
  {
    _model.setTable(table);
  }

  public void setQueryVersion(String version)
  {
    _model.setQueryVersion(version);
  }

  public void setDisplayedColCnt(String cnt)
  {
    _model.setDisplayedColCnt(cnt);
  }

  public void testplanChanged(GuruSystemMessage sm)
  {
    _model.testplanChanged(sm);
  }

  public void dataUpdated(GuruSystemMessage sm)
  {
    _model.dataUpdated(sm);
  }

  /** @return the selected rows, cells joined by commas, each row ending with a newline; null when none */
  public Object getSelected()
  {
    int[] rows = _cells.getSelectedRows();
    if (rows.length == 0) return null;
    StringBuilder sb = new StringBuilder();
    for (int row : rows)
    {
      // Only the displayed columns are joined. A row [1, "a"] gives "1,a\n", and a null cell
      // appends as the text "null".
      for (int col = 0; col < _model.getColumnCount(); col++) sb.append((col == 0) ? "" : ",").append(_model.getValueAt(row, col));
      sb.append("\n");
    }
    return sb.toString();
  }

  /** Connections are opened per query, so nothing stays open. */
  public void closeDown()
  {
  }

  /** @return the pane: 1 the column header, 2 the row labels, 3 the cells */
  public JComponent getGuiComponent(int type)
  {
    // The pane numbering is the same one used by setColor and by the panel's widgets.
    switch (type)
    {
    case 1: return _cells.getTableHeader();
    case 2: return _rowLabels;
    case 3: return _cells;
    default: return null;
    }
  }

  /** The pane widgets: the table needs no link back to them. */
  public void setParentWidget(int type, RtWidget_ widget)
  {
  }

  public void setColor(int type, String color)
  {
    // An unknown color name leaves the background unchanged, but the name is still stored in the
    // model.
    Color c = RiColor.instance().getColor(color);
    JComponent pane = getGuiComponent(type);
    if (c != null && pane != null) pane.setBackground(c);
    _model.setColor(color);
  }

  public void setSaveAttributes(String attributes)
  {
    _saveAttributes = attributes;
  }

  public void setCsvScript(String script)
  {
    _csvScript = script;
  }

  /** Open the save dialog for this table's database and query, in the mode the flags give. */
  public void datasave(boolean csv, boolean stdf, boolean file, boolean guru)
  {
    DatasaveDialog d = new DatasaveDialog(this, _model);
    d.setSaveMode(csv, stdf, file, guru);
    d.setDatabase(getDatabaseFile());
    d.setSaveAttributes(_saveAttributes);
    d.setCsvScript(_csvScript);
    d.setVisible(true);
  }

  /** Follow new rows on data updates, or not. */
  public void toggleDatascroll()
  {
    // Takes effect on the next model change heard by RowLabels.tableChanged.
    _followNewRows = !_followNewRows;
    Emit.out("DataTable: follow new rows = " + _followNewRows);
  }

  /** Size each column to its widest cell or title. */
  public void autoAdjustColumnWidths_YT()
  {
    for (int col = 0; col < _cells.getColumnCount(); col++)
    {
      TableColumn column = _cells.getColumnModel().getColumn(col);
      // Measures the title with the header's own renderer; row -1 is the header row.
      Component title = _cells.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(_cells, column.getHeaderValue(), false, false, -1, col);
      int width = title.getPreferredSize().width;
      for (int row = 0; row < _cells.getRowCount(); row++)
        width = Math.max(width, _cells.prepareRenderer(_cells.getCellRenderer(row, col), row, col).getPreferredSize().width);
      // Adds 8 pixels of padding to the widest title or cell.
      column.setPreferredWidth(width + 8);
    }
  }

  /** Size the row labels to the widest. */
  public void autoAdjustColumnWidths_L()
  {
    // Clearing the fixed width first makes getPreferredSize measure the labels instead of
    // returning the old fixed width.
    _rowLabels.setFixedCellWidth(-1);
    _rowLabels.setFixedCellWidth(_rowLabels.getPreferredSize().width + 8);
    _rowLabels.revalidate();
  }

  public void promptForNumberOfColumns()
  {
    // The field starts at the current column count; Cancel returns null and changes nothing.
    String cnt = JOptionPane.showInputDialog(this, "Number of columns to show:", "" + _model.getColumnCount());
    if (cnt == null) return;
    try
    {
      // Text that is not a number throws DataTableException, which is reported here; a negative
      // number such as "-1" shows all columns.
      _model.setDisplayedColCnt(cnt);
    }
    catch (DataTableException e)
    {
      Emit.out("DataTable: " + e.getMessage());
    }
  }

  public void pickFont()
  {
    // The dialog is modal, so this call blocks until the user closes it.
    FontChooserDialog fontPick = new FontChooserDialog(PanelUtil.getFrameFor(this), "Select a Font", true, _cells.getFont());
    fontPick.setSize(fontPick.getPreferredSize());
    fontPick.setVisible(true);
    Font font = fontPick.getSelectedFont();
    if (font == null) return;
    _cells.setFont(font);
    _cells.getTableHeader().setFont(font);
    _rowLabels.setFont(font);
    // Row height is the font height plus 2; the label height is then copied again so the labels
    // stay in line with the rows.
    _cells.setRowHeight(_cells.getFontMetrics(font).getHeight() + 2);
    _rowLabels.setFixedCellHeight(_cells.getRowHeight());
  }

  /**
   * The type is ignored here and in the setters that follow, because every pane shows the same
   * model.
   */
  public void addRule(int type, String rule)
  {
    _model.addRule(rule);
  }

  public void addFunction(int type, String function)
  {
    _model.addFunction(function);
  }

  public void setTuple(int type, String tuple)
  {
    _model.setTuple(tuple);
  }

  public void setTable(int type, String table)
  {
    _model.setTable(table);
  }

  public void setFindTuple(int type, String tuple)
  {
    _model.setFindTuple(tuple);
  }

  public void setColumnTitles(int type, String titles)
  {
    _model.setColumnTitles(titles);
  }

  public void doRlindaClear(int type, String rlindaName)
  {
    _model.doRlindaClear(rlindaName);
  }

  public void setSort(int type, String sort)
  {
    _model.setSort(sort);
  }

  public void setDisplay(int type, String display)
  {
    _model.setDisplay(display);
  }

  public void setColumns(int type, String columns)
  {
    _model.setColumns(columns);
  }

  private static int alignmentOf(String s)
  {
    s = (s == null) ? "" : s.toLowerCase();
    // Matching is case-insensitive and "right" is checked first: "Right" gives RIGHT, and null or
    // any other text gives LEFT.
    return s.contains("right") ? SwingConstants.RIGHT : s.contains("center") ? SwingConstants.CENTER : SwingConstants.LEFT;
  }

  /** Align the column titles. */
  public void setAlignX1(int type, String align)
  {
    ((DefaultTableCellRenderer)_cells.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(alignmentOf(align));
    // The header shares one default renderer, so this one change aligns every title; repaint shows
    // it at once.
    _cells.getTableHeader().repaint();
  }

  /** Align the row labels. */
  public void setAlignX2(int type, String align)
  {
    ((DefaultListCellRenderer)_rowLabels.getCellRenderer()).setHorizontalAlignment(alignmentOf(align));
    // The list uses a single renderer for all labels, so every label is realigned by this one
    // change.
    _rowLabels.repaint();
  }
}
