package ri.core.dbase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbaseUtil
{
  /** Open an SQLite file; without create, a missing file is an SQLException. */
  public static Connection doConnectToSqlite(String path, boolean create) throws SQLException
  {
    if (!create && !new File(path).exists()) throw new SQLException("No database file: " + path);
    return DriverManager.getConnection("jdbc:sqlite:" + path);
  }

  /** Run the query with its values for the ? parameters, handing the results (or the exception) to the fetcher. */
  public static void doQuery(Connection c, String sql, Object[] values, ResultsFetcher fetcher)
  {
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; values != null && i < values.length; i++) ps.setObject(i + 1, values[i]);
      try (ResultSet rs = ps.executeQuery())
      {
        fetcher.fetch(rs);
      }
    }
    catch (Exception e)
    {
      fetcher.fetchException(e);
    }
  }
}
