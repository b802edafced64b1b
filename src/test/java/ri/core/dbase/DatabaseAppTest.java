/*
 * Checks that a DatabaseApp over a temporary SQLite file answers SQL requests: statements report
 * their updated row count, queries return column names and then matching rows, and bad SQL gives
 * an error reply.
 */
package ri.core.dbase;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import ri.core.guru.sm.SmContent;
import ri.core.riri.RiriSep;

public class DatabaseAppTest
{
  static String ask(DatabaseApp app, String ascii)
  {
    // Line breaks before + are removed so each reply compares as one line.
    return RiriSep.getVisualAsciiFromRiri(app.answer(new SmContent(RiriSep.convertAsciiToRiri(ascii)))).replace("\n+", "+");
  }

  @Test
  public void answersRowsUpdatesAndErrors() throws Exception
  {
    File db = File.createTempFile("td_", ".sqlite");
    DatabaseApp app = new DatabaseApp(false, null, new String[] { "-sm", "dbresp", "subscribe", "bdpath=" + db.getPath(), "DB1" }, false, false);
    assertEquals("result+updated=0", ask(app, "CREATE TABLE t (a, b)"));
    assertEquals("result+updated=1", ask(app, "INSERT INTO t VALUES (?, ?)+1+x"));
    ask(app, "INSERT INTO t VALUES (?, ?)+2+y");
    // Only the row with b = y comes back, so the ? took the request's value.
    assertEquals("result+a^b+2^y", ask(app, "SELECT a, b FROM t WHERE b = ?+y"));
    assertTrue(ask(app, "SELEC nonsense").startsWith("error+"));
    app.dispose();
  }
}
