/*
 * Tests the data-table layer against SQLite files built from the ritdb.sql schema resource plus
 * eight rows of ritdb1: a lot row, vdd and idd for parts P1 and P2, only vdd for P3, and a limits
 * row per test. RowColModel turns rules, a tuple, a sort and a find into parameterized SQL.
 * Datasave_Csv and Datasave_Stdf write the data to files that are read back. The whiteboard tests
 * drive a data table, a grid pane and the save dialog through SMs. Each test builds its own
 * database file, so no rows are shared.
 */
package ri.core.rtpanel.datatable;

import static org.junit.Assert.*;
import static ri.core.rtpanel.RtPanelTest.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import ri.core.dbase.DbaseUtil;
import ri.core.rtpanel.WhiteboardApp;
import ri.core.rtpanel.WhiteboardAppTest;
import ri.core.rtpanel.gridpane.GridDbTableModel;
import ri.core.rtpanel.gridpane.GridJTable;

public class DataSaveAndQueryTest
{
  /** A ritdb file made from the shipped schema: three parts, their limits and the lot. */
  static File ritdb() throws Exception
  {
    // createTempFile makes an empty file. Deleting it leaves only a unique path at which the
    // connection builds the database.
    File f = File.createTempFile("td_", ".sqlite");
    f.delete();
    try (Connection c = DbaseUtil.doConnectToSqlite(f.getPath(), true); Statement st = c.createStatement())
    {
      st.execute(new String(DataSaveAndQueryTest.class.getResourceAsStream("/ri/core/dbase/ritdb.sql").readAllBytes()));
      st.execute("INSERT INTO ritdb1 VALUES ('lot','ri.dlog.Lot','LOT42'),('P1','vdd','1.2'),('P1','idd','0.5'),"
          + "('P2','vdd','1.5'),('P2','idd','0.4'),('P3','vdd','1.1'),('limits','vdd','1.0,1.3'),('limits','idd','0.1,0.6')");
    }
    return f;
  }

  @Test
  public void queryFromRulesTupleSortAndFindTakesValuesAsParameters() throws Exception
  {
    RowColModel m = new RowColModel();
    m.setDatabasePath(ritdb().getPath());
    m.setDatabaseChannel("ignored");
    // Rules name columns by 1-based position among entityId, name and value. The SQL asserted
    // below shows 2 as name and 3 as value.
    m.addRule("2 = 'vdd'");
    m.addRule("3 >= 1.15");
    // The tuple matches entityId, name and value in order. * leaves a column free, and vdd adds a
    // further name = ? condition.
    m.setTuple("*,vdd,*");
    // Sort "3 1" orders by column 3, and the 1 comes out as DESC in the SQL.
    m.setSort("3 1");
    m.setFindTuple("P1,*,*");
    ArrayList<Object> values = new ArrayList<Object>();
    // Literals go into values in their order of appearance, never into the SQL text: 'vdd' loses
    // its quotes, and 1.15 is passed as the string "1.15".
    assertEquals("SELECT * FROM ritdb1 WHERE name = ? AND value >= ? AND name = ? ORDER BY value DESC", m.buildSql(values));
    assertEquals(List.of("vdd", "1.15", "vdd"), values);
    // Of the vdd rows, only P2 (1.5) and P1 (1.2) reach 1.15, while P3 (1.1) does not. Descending
    // order puts P2 first, and the find P1,*,* lands on row 1.
    assertEquals(2, m.getRowCount());
    assertEquals("P2", m.getValueAt(0, 0));
    assertEquals(1, m.getFoundRow());
    assertEquals(2, m.countRows());
    m.doRlindaClear(null);
    // After the clear, all eight inserted rows are shown again.
    assertEquals(8, m.getRowCount());
    // Each rule must raise DataTableException: one starts with a column name rather than a number,
    // one names a column past the three of ritdb1, and one carries a second statement.
    for (String bad : new String[] { "name = x", "9 = 1", "1 ; drop table ritdb1" })
    {
      try
      {
        m.addRule(bad);
        fail(bad);
      }
      catch (DataTableException expected)
      {
      }
    }
    try
    {
      m.setTable("ritdb1; drop table ritdb1");
      fail();
    }
    catch (DataTableException expected)
    {
    }
  }

  @Test
  public void csvOfTheShownRowsAndOfAScript() throws Exception
  {
    File db = ritdb(), out = File.createTempFile("out", ".csv");
    RowColModel m = new RowColModel();
    m.setDatabasePath(db.getPath());
    m.setDatabaseChannel("x");
    // Only these two columns are selected, and setColumnTitles replaces their names in the header
    // row.
    m.setColumns("entityId,value");
    // The unquoted value P3 is accepted, and the rule keeps only P3's row.
    m.addRule("1 = P3");
    m.setColumnTitles("Part,Result");
    new Datasave_Csv(db, m, null).saveTo(out);
    assertEquals("Part,Result\nP3,1.1\n", Files.readString(out.toPath()));
    // Given its own SQL, the saver ignores the model's columns and titles. The header is the
    // query's column names, and a value holding a comma is quoted.
    Datasave_ ds = new Datasave_Csv(db, m, "SELECT name, value FROM ritdb1 WHERE entityId='limits'");
    ds.saveTo(out);
    ds.close();
    assertEquals("name,value\nvdd,\"1.0,1.3\"\nidd,\"0.1,0.6\"\n", Files.readString(out.toPath()));
    // a query that fails leaves the file as it was
    try
    {
      new Datasave_Csv(db, m, "SELECT nothing FROM nowhere").saveTo(out);
      fail();
    }
    catch (Exception expected)
    {
    }
    assertEquals("name,value\nvdd,\"1.0,1.3\"\nidd,\"0.1,0.6\"\n", Files.readString(out.toPath()));
  }

  /** @return "typ.sub" a record; for a PTR also its test number, flags, result and text */
  static List<String> records(File stdf) throws Exception
  {
    // Each STDF record is a little-endian 2-byte length, a type byte and a subtype byte. The
    // length counts only the bytes after that 4-byte header.
    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(stdf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    List<String> recs = new ArrayList<String>();
    while (b.hasRemaining())
    {
      // Masking with 0xffff reads the length unsigned, so a length above 32767 stays positive.
      int len = b.getShort() & 0xffff, typ = b.get(), sub = b.get(), start = b.position();
      String rec = typ + "." + sub;
      // Type 15 is a PTR. Its fields are the test number, the head and site numbers (skipped), the
      // test flags, the parameter flags (skipped) and the float result. Then come a
      // length-prefixed test text and alarm id, and finally the optional-data flag byte.
      if (typ == 15)
      {
        int num = b.getInt();
        b.get();
        b.get();
        int testFlg = b.get() & 0xff;
        b.get();
        float result = b.getFloat();
        byte[] txt = new byte[b.get()];
        b.get(txt);
        int alarmLen = b.get();
        b.position(b.position() + alarmLen);
        rec += " " + num + " " + testFlg + " " + result + " " + new String(txt) + " opt=" + (b.get() & 0xff);
      }
      // In a 5.20 PRR, the short 5 bytes after the header is the hard bin. The absolute get leaves
      // the position where it was.
      if (typ == 5 && sub == 20) rec += " bin=" + b.getShort(start + 5);
      recs.add(rec);
      // Moving to start + len steps over the unread rest of the record, so any record type can be
      // skipped.
      b.position(start + len);
    }
    return recs;
  }

  @Test
  public void stdfRecordsReadBack() throws Exception
  {
    File db = ritdb(), out = File.createTempFile("out", ".stdf");
    // The records come in this order: FAR 0.10, MIR 1.10, then for each part a PIR 5.10, its PTRs
    // and a PRR 5.20, and last the MRR 1.20. A test's name rides only on its first PTR, with opt
    // 1; the later PTRs have an empty text and opt 49. P2's vdd of 1.5 lies above the limits
    // 1.0,1.3, so it gets the fail flag 128 and bin 2.
    new Datasave_Stdf(db, Map.of()).saveTo(out);
    assertEquals(List.of("0.10", "1.10", "5.10", "15.10 1 0 0.5 idd opt=1", "15.10 2 0 1.2 vdd opt=1", "5.20 bin=1",
        "5.10", "15.10 1 0 0.4  opt=49", "15.10 2 128 1.5  opt=49", "5.20 bin=2",
        "5.10", "15.10 2 0 1.1  opt=49", "5.20 bin=1", "1.20"), records(out));

    // With all three options, every PTR repeats its name, and P3 gains an empty idd PTR, which
    // makes 15 records. Index 11 is that PTR, with flag 16 and result 0.0.
    new Datasave_Stdf(db, Map.of("repeatTestNames", "true", "repeatLimits", "true", "includeEmptyTests", "true")).saveTo(out);
    List<String> recs = records(out);
    assertEquals(15, recs.size());
    assertEquals("15.10 1 16 0.0 idd opt=1", recs.get(11));
    assertEquals("15.10 2 0 1.1 vdd opt=1", recs.get(12));

    // a test that the first part lacks has its name and limits on its own first PTR
    update(db, "DELETE FROM ritdb1 WHERE entityId = 'P1' AND name = 'idd'");
    new Datasave_Stdf(db, Map.of()).saveTo(out);
    // With P1 reduced to vdd, record 6 is P2's idd. It is now the first PTR of test 1, so it
    // carries the name.
    assertEquals("15.10 1 0 0.4 idd opt=1", records(out).get(6));
  }

  static void update(File db, String sql) throws Exception
  {
    try (Connection c = DbaseUtil.doConnectToSqlite(db.getPath(), true); Statement st = c.createStatement())
    {
      st.execute(sql);
    }
  }

  @Test
  public void dataTableAndGridPaneFindTheirRowsAndRedrawAnUpdatedValue() throws Exception
  {
    File db = ritdb(), gridDb = new File("td_GRID" + System.nanoTime() + ".sqlite"); // a grid pane names its file by channel
    gridDb.deleteOnExit();
    Files.copy(db.toPath(), gridDb.toPath());
    List<String> heard = listen();
    WhiteboardApp wb = WhiteboardAppTest.whiteboard("dresp", "DT1");
    // The grid pane gets only a channel. The replaceAll strips td_ and .sqlite from the copy's
    // name, leaving GRID<nanos> as that channel. Both panes share the update channel upd1.
    send("DT1", "subpane+dt+class=datatable+databasechannel=x+databasepath=" + db.getPath() + "+updatechannel=upd1+frameratio=0@0@0.5@1\n"
        + "subpane+dv+class=databaseview+owner=dt+type=Y+rule=2 = vdd+sort=3 1+find=P1,*,*\n"
        + "subpane+gp+class=gridpane+databasechannel=" + gridDb.getName().replaceAll("td_|\\.sqlite", "") + "+updatechannel=upd1+find=P2,idd,*+frameratio=0.5@0@1@1");
    // Only the selection replies are kept. Under the vdd rule, the table's find selects
    // P1,vdd,1.2; the grid's find selects P2,idd,0.4. Each reply ends with a newline.
    send("DT1", "getselection+dt\ngetselection+gp");
    heard.removeIf(sm -> !sm.startsWith("dresp:selection"));
    assertEquals(List.of("dresp:selection+dt+P1,vdd,1.2\n", "dresp:selection+gp+P2,idd,0.4\n"), heard);

    JTable cells = (JTable)find(wb.getContentPane(), DataTable.class, null).getGuiComponent(3);
    JTable grid = null;
    // Of the GridJTables found, the one whose model is a GridDbTableModel is taken as the grid
    // pane's table.
    for (GridJTable t : findAll(wb.getContentPane(), GridJTable.class)) if (t.getModel() instanceof GridDbTableModel) grid = t;
    // an update of P3's vdd (a row that neither find selects) redraws its cell in both tables
    for (File f : new File[] { db, gridDb }) update(f, "UPDATE ritdb1 SET value = '1.15' WHERE entityId = 'P3' AND name = 'vdd'");
    // P3's vdd is row 2 in the data table, after P2 and P1 by descending value. It is row 5 in the
    // grid, which shows all rows in insert order. Column 2 holds the value.
    Map<JTable, Integer> rowOf = Map.of(cells, 2, grid, 5);
    List<JTable> redrawn = new ArrayList<JTable>();
    // While installed, this manager records each table that gets a dirty region over its P3 value
    // cell. It still passes every region on.
    RepaintManager.setCurrentManager(new RepaintManager()
    {
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
      {
        if (rowOf.containsKey(c) && new Rectangle(x, y, w, h).intersects(((JTable)c).getCellRect(rowOf.get(c), 2, false))) redrawn.add((JTable)c);
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    // The recording manager is removed right after this send, so the refresh and its repaint
    // requests must have happened within the send.
    send("upd1", "dataUpdated");
    RepaintManager.setCurrentManager(null);
    for (JTable t : rowOf.keySet())
    {
      assertEquals("1.15", t.getValueAt(rowOf.get(t), 2));
      assertTrue(redrawn.contains(t));
    }
    SwingUtilities.invokeAndWait(wb::dispose);
  }

  @Test
  public void saveDialogWritesTheShownRowsAsCsvThroughItsSave() throws Exception
  {
    File db = ritdb(), out = File.createTempFile("saved", ".csv");
    WhiteboardApp wb = WhiteboardAppTest.whiteboard("sresp", "DT2");
    send("DT2", "subpane+dt+class=datatable+databasepath=" + db.getPath() + "+databasechannel=x+frameratio=0@0@1@1\n"
        + "subpane+dv+class=databaseview+owner=dt+type=Y+columns=entityId,value+rule=1 = P3");
    CountDownLatch saved = new CountDownLatch(1);
    // A Swing timer keeps firing while the dialog is up. Every 200 ms it looks for a showing save
    // dialog, fills in the path and clicks Save.
    Timer answer = new Timer(200, e -> {
      for (Window w : Window.getWindows())
      {
        if (!(w instanceof DatasaveDialog) || !w.isShowing()) continue;
        find((DatasaveDialog)w, JTextField.class, null).setText(out.getPath());
        find((DatasaveDialog)w, AbstractButton.class, "Save").doClick();
        saved.countDown();
      }
    });
    answer.start();
    send("DT2", "subpane+dv+command=saveCsv");
    // The test fails if no dialog has been answered within 10 seconds.
    assertTrue(saved.await(10, TimeUnit.SECONDS));
    answer.stop();
    // The dialog saves what the view shows: the entityId,value header and the one P3 row.
    assertEquals("entityId,value\nP3,1.1\n", Files.readString(out.toPath()));
    SwingUtilities.invokeAndWait(wb::dispose);
  }
}
