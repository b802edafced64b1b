package ri.core.rtpanel.datatable;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;

import ri.core.rtpanel.viewer.AppFromDbase;

/**
 * CSV of the csv script (SQL) when one is set, else of the rows and columns the data table shows,
 * else of the whole default table; the first line holds the column titles.
 */
public class Datasave_Csv extends Datasave_
{
  private RowColModel _model;
  private String _script;

  public Datasave_Csv(File ritdb, RowColModel model, String script)
  {
    super(ritdb);
    _model = model;
    _script = script;
  }

  private static String field(Object o)
  {
    String s = (o == null) ? "" : o.toString();
    return (s.contains(",") || s.contains("\"") || s.contains("\n")) ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
  }

  public void saveTo(File out) throws Exception
  {
    StringBuilder sb = new StringBuilder(); // the file is written only once the query has run
    if (_script == null && _model != null)
    {
      for (int col = 0; col < _model.getColumnCount(); col++) sb.append((col == 0) ? "" : ",").append(field(_model.getColumnName(col)));
      sb.append("\n");
      for (int row = 0; row < _model.getRowCount(); row++)
      {
        for (int col = 0; col < _model.getColumnCount(); col++) sb.append((col == 0) ? "" : ",").append(field(_model.getValueAt(row, col)));
        sb.append("\n");
      }
    }
    else
    {
      String sql = (_script != null) ? _script : "SELECT * FROM " + AppFromDbase.getDefaultTableNameFor(connection());
      try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql))
      {
        int cols = rs.getMetaData().getColumnCount();
        for (int col = 1; col <= cols; col++) sb.append((col == 1) ? "" : ",").append(field(rs.getMetaData().getColumnLabel(col)));
        sb.append("\n");
        while (rs.next())
        {
          for (int col = 1; col <= cols; col++) sb.append((col == 1) ? "" : ",").append(field(rs.getObject(col)));
          sb.append("\n");
        }
      }
    }
    try (PrintWriter pw = new PrintWriter(out, "UTF-8"))
    {
      pw.print(sb);
    }
  }
}
