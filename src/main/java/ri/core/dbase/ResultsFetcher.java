package ri.core.dbase;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Takes the results of a query run by DbaseUtil.doQuery, or the exception it raised. */
public interface ResultsFetcher
{
  public void fetch(ResultSet results) throws SQLException;

  public void fetchException(Exception e);
}
