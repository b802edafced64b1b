/*
 * Checks AvailableAppsDialog and AppFromDbase against a ritdb file holding three app entities with
 * names, descriptions, formats and scripts. The dialog is expected to list a1 and a3 but not a2.
 * fetchScriptEntryFor gives a default script when no entry is passed, and the script of a named
 * entry otherwise. Loading the file through the Load button must open exactly one script editor.
 */
package ri.core.rtpanel.viewer;

import static org.junit.Assert.*;
import static ri.core.rtpanel.RtPanelTest.find;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ri.core.dbase.DbaseUtil;
import ri.core.panel.PComboBox2;

public class AppFromDbaseTest
{
  static File ritdb(String rows) throws Exception
  {
    // A fresh temp folder keeps the file name fixed. Loading is expected to put T42, taken from
    // td_T42.sqlite, into the script's databasechannel.
    File f = new File(Files.createTempDirectory("apps").toFile(), "td_T42.sqlite");
    try (Connection c = DbaseUtil.doConnectToSqlite(f.getPath(), true); Statement st = c.createStatement())
    {
      st.execute(new String(AppFromDbaseTest.class.getResourceAsStream("/ri/core/dbase/ritdb.sql").readAllBytes()));
      st.execute("INSERT INTO ritdb1 VALUES " + rows);
    }
    return f;
  }

  static final String APPS = "('a1','name','Yield app'),('a1','script','label+l1'),('a2','name','Nothing'),('a2','description','misc'),"
      + "('a2','script','label+l2'),('a3','name','x'),('a3','ri.sys.format','application'),"
      + "('a3','script','subpane+dt1+class=datatable+databasechannel=OLD+maintable=ritdb1')";

  @Test
  public void eligibleAppsDefaultEntryAndScripts() throws Exception
  {
    try (Connection c = DbaseUtil.doConnectToSqlite(ritdb(APPS).getPath(), false))
    {
      AvailableAppsDialog d = new AvailableAppsDialog(null);
      d.populateListFrom(c);
      assertEquals("a1", d.getEntry(0).id);
      assertEquals("a3", d.getEntry(1).id);
      assertNull(d.getEntry(2));
      // With no entry given, the default script returned is a1's, label+l1.
      assertEquals("label+l1", AppFromDbase.fetchScriptEntryFor(c, null));
      assertEquals("label+l2", AppFromDbase.fetchScriptEntryFor(c, new AppEntry("a2", "Nothing", null)));
    }
  }

  @Test
  public void loadingAFileRewritesTheDatabaseChannelOfTheDefaultScript() throws Exception
  {
    File db = ritdb(APPS);
    SwingUtilities.invokeAndWait(() -> {
      AppFromDbase app = new AppFromDbase();
      find(app.getContentPane(), PComboBox2.class, null).setText(db.getPath());
      find(app.getContentPane(), AbstractButton.class, "Load").doClick();
      int seen = 0;
      for (Window w : app.getOwnedWindows())
      {
        // Every owned RiriEditDialog is counted and checked. The editor shows the script in visual
        // form, with each + on a new line and databasechannel changed from OLD to T42.
        if (w instanceof RiriEditDialog && ++seen > 0)
          assertEquals("subpane\n+dt1\n+class=datatable\n+databasechannel=T42\n+maintable=ritdb1", ((RiriEditDialog)w).getText());
      }
      assertEquals(1, seen);
      app.dispose();
    });
  }
}
