/*
 * Builds a SELECT from its settings, runs it against a SQLite file opened per query, and keeps the
 * resulting column labels and rows as a Swing table model. Setters that change the query call
 * requery, which rebuilds the SQL, reruns it and fires a structure change. Display-only settings
 * (titles, display column, column count, find) instead fire events on the rows already held. Rule
 * and tuple values are bound as ? parameters, table and column names must match a name pattern,
 * and functions are appended as given. Column numbers in rules and sort count from 1 over the
 * selected columns, which are fetched from the database when none are set.
 */
package ri.core.rtpanel.datatable;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

import ri.core.dbase.DbaseUtil;
import ri.core.dbase.ResultsFetcher;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.rtpanel.viewer.AppFromDbase;

/**
 * The query behind a data table: table, columns, rules, tuple, sort, functions, find; values always go
 * in as ? parameters. Columns are numbered from 1 over the selected columns.
 */
public class RowColModel extends AbstractTableModel
{
  /**
   * A letter or underscore, then word characters or dots: "ri.dlog.Lot" passes, while "1a" and "a
   * b" fail.
   */
  private static final Pattern NAME = Pattern.compile("[A-Za-z_][\\w.]*");
  /**
   * "2 >= 5" gives column "2", operator ">=", value "5"; two-character operators are listed before
   * "=", "<" and ">" so that "<=" is not read as "<" followed by the value "= 5".
   */
  private static final Pattern RULE = Pattern.compile("\\s*(\\d+)\\s*(LIKE|<>|<=|>=|=|<|>)\\s*(.*?)\\s*", Pattern.CASE_INSENSITIVE);

  private String _dbPath = null;
  private String _table = null;
  private String[] _columns = null;
  private ArrayList<String> _ruleSql = new ArrayList<String>();
  private ArrayList<String> _ruleValues = new ArrayList<String>();
  private ArrayList<String> _functions = new ArrayList<String>();
  private String[] _tuple = null;
  private String[] _findTuple = null;
  private String _sort = null;
  private String[] _columnTitles = null;
  /**
   * A 0-based index; 0 by default, so the first column labels the rows.
   */
  private int _displayCol = 0;
  /**
   * -1 means all columns are shown.
   */
  private int _numColumns = -1;
  private String _color = null;
  private String _queryVersion = null;

  /**
   * Last SQL and bound values, kept for the debug dialog.
   */
  private String _lastSql = null;
  private ArrayList<Object> _lastValues = new ArrayList<Object>();
  private String[] _colNames = new String[0];
  private ArrayList<Object[]> _rows = new ArrayList<Object[]>();
  /**
   * The index of the row matching the find tuple, or -1 when there is no match.
   */
  private int _foundRow = -1;

  // settings ------------------------------------------------------------------------------------

  public void setDatabasePath(String path)
  {
    _dbPath = path;
  }

  /** A channel &lt;id&gt; means td_&lt;id&gt;.sqlite when no path is set. */
  public void setDatabaseChannel(String channel)
  {
    // The channel is used only when no path is set; " 7 " gives td_7.sqlite. Every call queries
    // again.
    if (_dbPath == null && channel != null) _dbPath = "td_" + channel.trim() + ".sqlite";
    requery();
  }

  public File getDatabaseFile()
  {
    return (_dbPath == null) ? null : new File(_dbPath);
  }

  private static String checkName(String name)
  {
    // Input is trimmed before the check and returned trimmed; null or a non-matching name throws.
    if (name == null || !NAME.matcher(name.trim()).matches()) throw new DataTableException("Not a table or column name: " + name);
    return name.trim();
  }

  private static String[] listOf(String s)
  {
    // RiriSep.RS separators become commas and one leading comma is dropped before splitting: "a, b
    // ,c" gives [a, b, c], and null or blank text gives null.
    return (s == null || s.trim().length() == 0) ? null : s.replace(RiriSep.RS, ',').replaceFirst("^\\s*,", "").trim().split("\\s*,\\s*");
  }

  public void setTable(String table)
  {
    _table = checkName(table);
    requery();
  }

  public void setColumns(String columns)
  {
    String[] cols = listOf(columns);
    // One bad name throws before _columns is assigned, so the previous columns stay.
    for (int i = 0; cols != null && i < cols.length; i++) cols[i] = checkName(cols[i]);
    _columns = cols;
    requery();
  }

  /** rule: &lt;col#&gt; &lt;op&gt; &lt;value&gt;; rules are ANDed */
  public void addRule(String rule)
  {
    Matcher m = (rule == null) ? null : RULE.matcher(rule);
    if (m == null || !m.matches()) throw new DataTableException("Bad rule: " + rule);
    String value = m.group(3);
    // Surrounding quotes are stripped, so "1 like 'a%'" binds a%; a lone quote character is kept,
    // because length must exceed 1.
    if (value.length() > 1 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\"")))
      value = value.substring(1, value.length() - 1);
    // The column number is resolved now, against the current columns; a later setColumns does not
    // rewrite rules already added.
    _ruleSql.add(columnRef(Integer.parseInt(m.group(1))) + " " + m.group(2).toUpperCase() + " ?");
    _ruleValues.add(value);
    requery();
  }

  /** An SQL expression shown as one more column. */
  public void addFunction(String function)
  {
    // Only null is rejected; any other text goes into the select list unchanged.
    if (function == null) throw new DataTableException("Bad function: " + function);
    _functions.add(function);
    requery();
  }

  /** tuple: one value a column, * for any */
  public void setTuple(String tuple)
  {
    _tuple = listOf(tuple);
    requery();
  }

  /** Select and show the first row that matches the template. */
  public void setFindTuple(String tuple)
  {
    _findTuple = listOf(tuple);
    // Searches the rows already held, without querying again.
    _foundRow = findRow();
    fireTableDataChanged();
  }

  /** sort: &lt;col#&gt; &lt;0|1&gt;, 0 ascending */
  public void setSort(String sort)
  {
    String[] parts = (sort == null) ? new String[0] : sort.trim().split("\\s+");
    if (parts.length < 1 || !parts[0].matches("\\d+")) throw new DataTableException("Bad sort: " + sort);
    // "3 1" sorts by column 3 DESC, while "3" or "3 0" sorts ASC; any second word other than "1"
    // is ascending. Each call replaces the previous sort.
    _sort = columnRef(Integer.parseInt(parts[0])) + ((parts.length > 1 && parts[1].equals("1")) ? " DESC" : " ASC");
    requery();
  }

  public void setColumnTitles(String titles)
  {
    _columnTitles = listOf(titles);
    // Titles change only the header, but the structure event makes the JTable rebuild its columns
    // and pick them up.
    fireTableStructureChanged();
  }

  /** The column (from 1) that labels the rows. */
  public void setDisplay(String display)
  {
    // Input counts from 1, so "0" gives -1 and the labels fall back to row numbers.
    _displayCol = intOf(display) - 1;
    fireTableDataChanged();
  }

  public void setDisplayedColCnt(String cnt)
  {
    _numColumns = intOf(cnt);
    fireTableStructureChanged();
  }

  public void setColor(String color)
  {
    _color = color;
  }

  public String getColor()
  {
    return _color;
  }

  public void setQueryVersion(String version)
  {
    _queryVersion = version;
  }

  public String getQueryVersion()
  {
    return _queryVersion;
  }

  /** Clear rules, functions, tuple and find. */
  public void doRlindaClear(String rlindaName)
  {
    // The table, columns and sort are kept.
    _ruleSql.clear();
    _ruleValues.clear();
    _functions.clear();
    _tuple = null;
    _findTuple = null;
    requery();
  }

  public void testplanChanged(GuruSystemMessage sm)
  {
    requery();
  }

  /** Query again and tell the tables which rows changed: an event each changed row, redrawn where a table shows it. */
  public void dataUpdated(GuruSystemMessage sm)
  {
    ArrayList<Object[]> old = _rows;
    // On a failed query no event fires and the old rows stay.
    if (!query()) return;
    // A change in row count makes per-row comparison meaningless, so the whole table is redrawn.
    if (_rows.size() != old.size())
    {
      fireTableDataChanged();
      return;
    }
    for (int row = 0; row < old.size(); row++)
    {
      // With 10 rows before and after, where only row 9 differs, exactly one event for row 9 is
      // fired.
      if (!Arrays.equals(old.get(row), _rows.get(row))) fireTableChanged(new VisibleTableModelEvent(this, row, row));
    }
  }

  private static int intOf(String s)
  {
    try
    {
      // Surrounding spaces are allowed; null or non-numeric text becomes DataTableException.
      return Integer.parseInt(s.trim());
    }
    catch (Exception e)
    {
      throw new DataTableException("Not a number: " + s);
    }
  }

  // the query ------------------------------------------------------------------------------------

  /** @return the selected column names, asking the database for all of them when none are set */
  private String[] selectedColumns()
  {
    if (_columns != null) return _columns;
    final ArrayList<String> names = new ArrayList<String>();
    // LIMIT 0 returns no rows, only the metadata; a failure leaves the list empty, because
    // fetchException ignores it.
    run("SELECT * FROM " + tableName() + " LIMIT 0", new ArrayList<Object>(), new ResultsFetcher()
    {
      public void fetch(ResultSet rs) throws SQLException
      {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) names.add(rs.getMetaData().getColumnName(i));
      }

      public void fetchException(Exception e)
      {
      }
    });
    return names.toArray(new String[names.size()]);
  }

  private String columnRef(int colNo)
  {
    String[] cols = selectedColumns();
    // Valid numbers run from 1 to the column count; with 3 columns, 4 throws.
    if (colNo < 1 || colNo > cols.length) throw new DataTableException("No column " + colNo);
    return cols[colNo - 1];
  }

  private String tableName()
  {
    // Without a set table, the database's default table is used; any failure falls back to
    // "ritdb1".
    if (_table != null) return _table;
    try (Connection c = DbaseUtil.doConnectToSqlite(_dbPath, false))
    {
      return AppFromDbase.getDefaultTableNameFor(c);
    }
    catch (Exception e)
    {
      return "ritdb1";
    }
  }

  /** @return the SQL, its values going into values */
  public String buildSql(ArrayList<Object> values)
  {
    // the column names are asked of the database only when a tuple needs them
    String[] cols = (_tuple == null) ? new String[0] : selectedColumns();
    // Functions follow the chosen columns, so 2 columns plus 1 function give a 3-column result.
    StringBuilder sb = new StringBuilder("SELECT ").append((_columns == null) ? "*" : String.join(", ", _columns));
    for (String f : _functions) sb.append(", ").append(f);
    sb.append(" FROM ").append(tableName());
    ArrayList<String> where = new ArrayList<String>(_ruleSql);
    // Rule values go first, in rule order, matching the order of their ? placeholders in the WHERE
    // clause.
    values.addAll(_ruleValues);
    // Columns [a, b, c] with tuple [x, *, y] add "a = ?" and "c = ?", binding x and y; tuple
    // entries beyond the column count are ignored.
    for (int i = 0; i < cols.length && i < _tuple.length; i++)
    {
      if (_tuple[i].equals("*")) continue;
      where.add(cols[i] + " = ?");
      values.add(_tuple[i]);
    }
    if (!where.isEmpty()) sb.append(" WHERE ").append(String.join(" AND ", where));
    if (_sort != null) sb.append(" ORDER BY ").append(_sort);
    return sb.toString();
  }

  private void run(String sql, ArrayList<Object> values, ResultsFetcher fetcher)
  {
    // Without a path the fetcher gets the failure, and no connection is tried.
    if (_dbPath == null)
    {
      fetcher.fetchException(new SQLException("No database"));
      return;
    }
    try (Connection c = DbaseUtil.doConnectToSqlite(_dbPath, false))
    {
      DbaseUtil.doQuery(c, sql, values.toArray(), fetcher);
    }
    catch (SQLException e)
    {
      fetcher.fetchException(e);
    }
  }

  /** @return the number of rows the query gives */
  public int countRows()
  {
    ArrayList<Object> values = new ArrayList<Object>();
    // Wrapping the query as a subquery makes the count honor the rules and the tuple.
    String sql = "SELECT COUNT(*) FROM (" + buildSql(values) + ")";
    RowColResultsFetcher fetcher = new RowColResultsFetcher(0);
    run(sql, values, fetcher);
    return fetcher.getResult();
  }

  private boolean query()
  {
    // With no path, the rows are left as they were and requery fires nothing.
    if (_dbPath == null) return false;
    final ArrayList<Object> values = new ArrayList<Object>();
    final String sql = buildSql(values);
    final boolean[] ok = { true };
    run(sql, values, new ResultsFetcher()
    {
      public void fetch(ResultSet rs) throws SQLException
      {
        ResultSetMetaData md = rs.getMetaData();
        String[] names = new String[md.getColumnCount()];
        for (int i = 0; i < names.length; i++) names[i] = md.getColumnLabel(i + 1);
        ArrayList<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next())
        {
          Object[] row = new Object[names.length];
          for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
          rows.add(row);
        }
        // Columns and rows are replaced only once every row has been read.
        _colNames = names;
        _rows = rows;
      }

      public void fetchException(Exception e)
      {
        ok[0] = false;
        Emit.out("DataTable query failed [" + sql + "] because: " + e.getMessage());
      }
    });
    // The SQL and values are recorded even when the query failed, so the debug dialog shows what
    // was tried.
    _lastSql = sql;
    _lastValues = values;
    // The find is redone, because row positions may have moved.
    _foundRow = findRow();
    return ok[0];
  }

  /** Query again and show the result. */
  public void requery()
  {
    // Only a successful query fires; after a failure the table keeps showing the old data.
    if (query()) fireTableStructureChanged();
  }

  private int findRow()
  {
    for (int r = 0; _findTuple != null && r < _rows.size(); r++)
    {
      boolean match = true;
      // Values are compared as strings, and "*" matches anything; a find of [*, 42] picks the
      // first row whose second column prints 42, and a null cell only matches "null".
      for (int i = 0; i < _findTuple.length && i < _colNames.length && match; i++)
        match = _findTuple[i].equals("*") || _findTuple[i].equals(String.valueOf(_rows.get(r)[i]));
      if (match) return r;
    }
    return -1;
  }

  /** @return the row that the find tuple selects, or -1 */
  public int getFoundRow()
  {
    return _foundRow;
  }

  public String getLastSql()
  {
    return _lastSql;
  }

  public ArrayList<Object> getLastValues()
  {
    return _lastValues;
  }

  /** @return the value of the display column for the row */
  public Object getRowLabel(int row)
  {
    Object[] r = _rows.get(row);
    // A display column outside the row gives the 1-based row number as text.
    return (_displayCol >= 0 && _displayCol < r.length) ? r[_displayCol] : "" + (row + 1);
  }

  // TableModel -------------------------------------------------------------------------------------

  public int getRowCount()
  {
    return _rows.size();
  }

  public int getColumnCount()
  {
    // _numColumns 2 with 5 columns gives 2; _numColumns 10 with 5 columns gives 5.
    return (_numColumns >= 0) ? Math.min(_numColumns, _colNames.length) : _colNames.length;
  }

  public String getColumnName(int col)
  {
    // Titles apply by position; columns beyond the titles show their query labels.
    return (_columnTitles != null && col < _columnTitles.length) ? _columnTitles[col] : _colNames[col];
  }

  public Object getValueAt(int row, int col)
  {
    return _rows.get(row)[col];
  }
}
