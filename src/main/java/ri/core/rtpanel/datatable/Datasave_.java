package ri.core.rtpanel.datatable;

import java.io.File;
import java.sql.Connection;

import ri.core.dbase.DbaseUtil;

/** Saves a ritdb database's data to a file. */
public abstract class Datasave_
{
  protected File _ritdb;
  protected Connection _connection = null;

  protected Datasave_(File ritdb)
  {
    _ritdb = ritdb;
  }

  /** @return the open connection to the database */
  protected Connection connection() throws Exception
  {
    if (_connection == null) _connection = DbaseUtil.doConnectToSqlite(_ritdb.getPath(), false);
    return _connection;
  }

  public abstract void saveTo(File out) throws Exception;

  public void close()
  {
    try
    {
      if (_connection != null) _connection.close();
    }
    catch (Exception e)
    {
      // nothing more to do
    }
    _connection = null;
  }
}
