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
    try (PrintWriter pw = new PrintWriter(out, "UTF-8"))
    {
      if (_script == null && _model != null)
      {
        for (int col = 0; col < _model.getColumnCount(); col++) pw.print(((col == 0) ? "" : ",") + field(_model.getColumnName(col)));
        pw.print("\n");
        for (int row = 0; row < _model.getRowCount(); row++)
        {
          for (int col = 0; col < _model.getColumnCount(); col++) pw.print(((col == 0) ? "" : ",") + field(_model.getValueAt(row, col)));
          pw.print("\n");
        }
        return;
      }
      String sql = (_script != null) ? _script : "SELECT * FROM " + AppFromDbase.getDefaultTableNameFor(connection());
      try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql))
      {
        int cols = rs.getMetaData().getColumnCount();
        for (int col = 1; col <= cols; col++) pw.print(((col == 1) ? "" : ",") + field(rs.getMetaData().getColumnLabel(col)));
        pw.print("\n");
        while (rs.next())
        {
          for (int col = 1; col <= cols; col++) pw.print(((col == 1) ? "" : ",") + field(rs.getObject(col)));
          pw.print("\n");
        }
      }
    }
  }
}
