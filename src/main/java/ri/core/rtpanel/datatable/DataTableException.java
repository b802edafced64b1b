package ri.core.rtpanel.datatable;

/** Bad input to a data table: a rule, tuple, table or column it cannot use. */
public class DataTableException extends RuntimeException
{
  public DataTableException(String msg)
  {
    super(msg);
  }
}
