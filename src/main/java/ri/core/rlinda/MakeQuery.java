package ri.core.rlinda;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An rlinda query "table(col, col)" as SQL. */
public class MakeQuery
{
  private static final Pattern RLINDA = Pattern.compile("\\s*(\\w+)\\s*\\(([\\w\\s,]+)\\)\\s*");
  private String _sql = null;

  public MakeQuery(String rlinda)
  {
    Matcher m = (rlinda == null) ? null : RLINDA.matcher(rlinda);
    if (m != null && m.matches()) _sql = "SELECT " + m.group(2).trim() + " FROM " + m.group(1);
  }

  /** @return the SQL, or null when the rlinda is not understood */
  public String toSql()
  {
    return _sql;
  }
}
