/*
 * Loads an SQLite database, either from a local file path or retrieved from Guru and saved
 * locally, lists the entries eligible as applications, and shows the selected entry's 'script'
 * value in an editable dialog. Each load or selection opens a fresh connection, refreshes the apps
 * dialog, picks an entry through setCurrentAppEntry, and closes the connection in a finally block.
 * setCurrentAppEntry fetches the script (or uses the override), then rewrites the datatable's
 * databasechannel value from the current file name. Start App converts the dialog text back to
 * Riri form, appends the database path and launches a WhiteboardApp; two buttons broadcast fixed
 * system messages through Guru.
 */
package ri.core.rtpanel.viewer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ri.core.container.KeyValMap;
import ri.core.dbase.DbaseUtil;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.GuruFile;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.Query;
import ri.core.guru.chooser.SimpleChooser;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.panel.PComboBox2;
import ri.core.panel.RiMessageDialog;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;
import ri.core.rtpanel.WhiteboardApp;

/**
 * This program simply looks for the entity named 'script' (by default) and invokes this as a Riri application. You can select
 * a different row entity and it will invoke that script as a Riri application. Which rows are eligible as a selected application?
 * Their ri.sys.format must say 'application', or their name or description field match against these two evaluated regexps:<P><PRE>
 *    String regexp = "\\bappl\\b|\\bapp\\b|appl\\b|\\bapps\\b|\\bapps\\b|\\bapplication\\b|\\bwhiteboard\\b|\\bwb\\b|\\brwb\\b|\\btest\\b|\\brun\\b|\\bapl\\b";
 *    String regexp = ".*appl.*|.* app .*|.*app|app .*|.*apps|apps .*|.*application.*|.*whiteboard.*|.*\\bwb\\b.*|.*rwb.*|.*test.*|.*\\brun\\b.*|.*apl.*";
 * </PRE><P>
 */

public class AppFromDbase extends JFrame implements RiriApp {

    private JFileChooser               _fileChooser        = new JFileChooser();
    /**
     * Text of this combo box is the local database path that doLoadFile opens, that getGuruFile
     * overwrites with the saved copy's name, and that doStartApp passes on as bdpath.
     */
    private PComboBox2                 _tfldFilepath       = new PComboBox2 (this.getClass(), "fpath", 5, "");
    private JTextField                 _tfldGurupath       = new JTextField();
    /**
     * Holds the script in visual ASCII form; its text is what fixDatabaseFilename edits and what
     * doStartApp launches, so it is the working copy of the selected app's script.
     */
    private RiriEditDialog             _scriptDialog       = null;
    private AvailableAppsDialog        _availAppsDialog    = null;
    private AppEntry                   _appEntry           = null;
    /**
     * Set by the last load (true for Guru, false for a local file); doSelectApp uses it to decide
     * where to reopen the database for a new selection.
     */
    private boolean                    _usingGuru          = false;
    /**
     * When non-null, fetchScriptEntry uses this text instead of querying the database, even when
     * no connection is open.
     */
    private String                     _rLindaScriptOverride=null;

    public AppFromDbase() {
        super ("Whiteboard App from Database");
        setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		// Registers with Guru before the GUI is built; the third argument is passed as false.
		GuruAccess.hookupAndRegister (this, "DB App", false);
        guiInit();
        setLocation (40, 100);
        setSize     (650, 300);
        validate();
        setVisible (true);

        // Both dialogs must exist before doLoadFile runs, since it clears the script dialog and
        // fills the apps dialog; the initial load passes true so a missing database file is not
        // reported at startup.
        _scriptDialog       = new RiriEditDialog (this, "Script entry", null);
        _availAppsDialog    = new AvailableAppsDialog (this);
        doLoadFile (true);
    }

    private void guiInit () {

        JButton             butnSelectApp        = new JButton ("Select App");
        JButton             butnShowScript       = new JButton ("Show Script");
        JButton             butnStartApp         = new JButton ("Start App");
        JButton             butnIssueTpChanged   = new JButton ("Testplan");
        JButton             butnIssueTdChanged   = new JButton ("Data Changed");
        JButton             butnLoadFile         = new JButton ("Load");
        JButton             butnSelectFile       = new JButton ("Select");
        JButton             butnLoadGuruFile     = new JButton ("Load");
        JButton             butnSelectGuruFile   = new JButton ("Select");

        // North
        JPanel              pnlN                 = new JPanel (new BorderLayout());      // North
        // West column holds the two labels, center the two path fields, east a 2-wide grid so each
        // row gets its Load and Select buttons side by side.
        JPanel              pnlNL                = new JPanel (new GridLayout (0, 1));   // North Left
        JPanel              pnlNC                = new JPanel (new GridLayout (0, 1));   // North Center
        JPanel              pnlNR                = new JPanel (new GridLayout (0, 2));   // North Right
        pnlN           .add (pnlNL, "West");
        pnlN           .add (pnlNC, "Center");
        pnlN           .add (pnlNR, "East");
        pnlNL          .add (new JLabel ("File:"));
        pnlNL          .add (new JLabel ("Guru:"));
        pnlNC          .add (_tfldFilepath);
        pnlNC          .add (_tfldGurupath);
        pnlNR          .add (butnLoadFile);
        pnlNR          .add (butnSelectFile);
        pnlNR          .add (butnLoadGuruFile);
        pnlNR          .add (butnSelectGuruFile);

        // South
        JPanel              pnlS                 = new JPanel();                         // Southern panel
        JPanel              pnl                  = new JPanel();
        pnl            .add (butnSelectApp);
        pnl            .add (butnShowScript);
        pnl            .add (butnStartApp);
        pnlS           .add (pnl);
        // The same local variable is reused for a second button group, which gets a titled border
        // of its own.
        pnl                                      = new JPanel();
        pnl.setBorder       (new TitledBorder ("Issue SM:"));
        pnl            .add (butnIssueTpChanged);
        pnl            .add (butnIssueTdChanged);
        pnlS           .add (pnl);

        // attributes
        butnSelectApp       .setToolTipText ("Allows selection of an application defined in the database");
        butnShowScript      .setToolTipText ("Show the Application script entry");
        butnStartApp        .setToolTipText ("Run the currently selected application found in this database");
        butnIssueTpChanged  .setToolTipText ("Issues an SM indicating the Testplan was changed");
        butnIssueTdChanged  .setToolTipText ("Issues an SM indicating the test data was updated");
        butnLoadFile        .setToolTipText ("Load File");
        butnSelectFile      .setToolTipText ("Select File and Load");
        butnLoadGuruFile    .setToolTipText ("Load File from Guru");
        butnSelectGuruFile  .setToolTipText ("Select File from Guru and Load");

        // place in panel
        getContentPane     ().setLayout (new BorderLayout());                   // this=JFrame content area
        getContentPane     ().add (pnlN,                     "North");
        // The center area is the shared text area that Emit.out messages appear in.
        getContentPane     ().add (Emit.checkoutTextArea (true), "Center");
        getContentPane     ().add (pnlS,                     "South");

        // Button actions
        butnSelectApp      .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doSelectApp();       } } );
        butnShowScript     .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doShowScript();      } } );
        butnStartApp       .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doStartApp();        } } );
        butnIssueTpChanged .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) {
                                                                           // Fixed system message text; it is converted to Riri
                                                                           // separators before being wrapped as the message
                                                                           // bytes, and sendSm reports if no Guru is available.
                                                                           String     s    = "SM+SMDST=00000000+SMSRC=^testplanChanged^testplan+identifier=C8ZTTZXACHKZA202";
                                                                           GuruSystemMessage sm = new GuruSystemMessage (RiriSep.convertAsciiToRiri (s).getBytes());
                                                                           sendSm (sm);
                                                                       } } );
        butnIssueTdChanged .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) {
                                                                           String     s    = "SM+SMDST=00000000+SMSRC=^testdataChanged^testplan+identifier=C8ZTTZXACHKZA204+testEvent=56+deviceName=10+type=deviceDone";
                                                                           GuruSystemMessage sm = new GuruSystemMessage (RiriSep.convertAsciiToRiri (s).getBytes());
                                                                           sendSm (sm);
                                                                       } } );
        butnLoadFile       .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doLoadFile (false);   } } );
        // Pressing Enter in the path field loads the same way as the Load button, without quieting
        // errors.
        _tfldFilepath      .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doLoadFile (false);   } } );
        butnSelectFile     .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doSelectFile();       } } );
        butnLoadGuruFile   .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doLoadGuruFile();     } } );
        // Enter in the Guru field treats its text as a Guru query and loads through
        // doLoadGuruFile.
        _tfldGurupath      .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doLoadGuruFile();     } } );
        butnSelectGuruFile .addActionListener (new ActionListener() { public void actionPerformed (ActionEvent e) { doSelectGuruFile();   } } );
    }
	/**
	 * Takes effect at the next setCurrentAppEntry call, since only fetchScriptEntry reads the
	 * override.
	 */
	public void setRlindaScriptOverride(String script) {
		_rLindaScriptOverride = script;
	}
    /**
     * Sends to every Guru listener; with no Guru instance or on any broadcast error it only writes
     * a message and returns.
     */
    private void sendSm (GuruSystemMessage sm) {
        GuruMgr       guru          = GuruAccess.instance ();
        if (guru == null) {
            Emit.out ("No Guru found (no message sent)");
            return;
        }
        try           { 
			guru.systemMessageBroadcast (sm); 
		} catch (Exception ex) {
            Emit.out ("Error sending SM: " + ex);
        }
    }

    /**
     * Returns null when the file does not exist or when connecting throws, so callers test for
     * null rather than catch; the caller owns the returned connection and must close it.
     */
    private Connection openSqlConnection (File file) {
        try {
            String         path               = file.getAbsolutePath();
            if             (! file.exists())  return null;
            return         DbaseUtil.doConnectToSqlite (path, false);
        } catch (Exception e) { Emit.out ("Unable to connect to database because: " + e); }
        return null;
    }

    // Event handlers //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void doSelectFile () {
        _usingGuru             = false;
        int result             = _fileChooser.showOpenDialog (this);
        // Any result other than cancel (including an error result) falls through to read the
        // selected file, which is then checked for null.
        if         (result  == JFileChooser.CANCEL_OPTION) return;
        File file              = _fileChooser.getSelectedFile();
        if         (file    == null) return;
        String  path           = file.getAbsolutePath();
        _tfldFilepath.setText  (path);
        doLoadFile (false);
    }

    /**
     * Each load clears the script dialog first, so a database with no usable script leaves it
     * empty instead of showing the previous app's script.
     */
    private void doLoadFile (boolean quietErrors) {
        _usingGuru              = false;
        _scriptDialog.setTitle ("Script Entry");
        _scriptDialog.setText  ("");
        Connection    sqlConnection = openSqlConnection (new File (_tfldFilepath.getText()));
        try {
            if      (sqlConnection != null) {
               Emit.out ("Database Found");
               _availAppsDialog.populateListFrom (sqlConnection);
               // The default entry index from the apps dialog selects the initial app; the
               // connection is closed in finally even if populating throws.
               int      ndx     = _availAppsDialog.determineDefaultEntry();
               setCurrentAppEntry (sqlConnection, _availAppsDialog.getEntry (ndx));
            } else {
               if  (! quietErrors) Emit.out ("Database Not Found");
            }
        }finally { closeup (sqlConnection); }
    }

    private void doSelectGuruFile () {
        String                  constraints    = "ri.sys.ObjClass=RiDatalog,ri.sys.ObjFormat=ritdb";
        String                  displayKeys    = "ri.sys.CreationDate,ri.dlog.StartTime,ri.sys.Title,ri.dlog.Device,ri.dlog.Lot,ri.dlog.Sublot,ri.dlog.Tester,ri.dlog.TestPlan,ri.dlog.Exec";
        String                  msg            = "Choose a database";
        GuruMgr                 guru           = GuruAccess.instance();
        // Tries a local hookup once when no Guru instance exists, then gives up with a warning
        // dialog if still none.
        if                      (guru == null) { GuruAccess.localHookup (false); guru = GuruAccess.instance(); }
        if                      (guru == null) {
            Emit.out ("No Guru Connection");
            new RiMessageDialog (this, "Guru Connection", "No Guru Connection",  JOptionPane.WARNING_MESSAGE, false);
            return;
        }
        // The chooser is limited to RiDatalog objects of format ritdb and displays the listed
        // keys; setVisible blocks until it closes, after which a null selection means nothing was
        // chosen.
        SimpleChooser           c              = new SimpleChooser (this, msg, null, constraints, displayKeys, true);
        c                      .setVisible (true);
        String                  selection      = c.getSelected();
        if                      (selection == null) return;
        _tfldGurupath          .setText (selection);
        doLoadGuruFile ();
    }

    private void doLoadGuruFile () {
        GuruMgr   guru         = GuruAccess.instance();
        if        (guru == null) { GuruAccess.localHookup (false); guru = GuruAccess.instance(); }
        if        (guru == null) {
            Emit.out ("No Guru Connection");
            new RiMessageDialog (this, "Guru Connection", "No Guru Connection",  JOptionPane.WARNING_MESSAGE, false);
            return;
        }
        // Marked as a Guru load before fetching, so a later Select App re-fetches from Guru rather
        // than reading the local path.
        _usingGuru             = true;
        _scriptDialog          .setTitle ("Script Entry");
        _scriptDialog          .setText ("");
        Connection    sqlConnection = null;
        try {
            // Writes the retrieved object to disk and also replaces the local path field with the
            // saved file's name.
            File file          = getGuruFile               (_tfldGurupath.getText());     // save into local td_cid<cid>.sqlite
            sqlConnection      = openSqlConnection         (file);
            if (sqlConnection != null) {
               Emit.out ("Database Opened");
               _availAppsDialog.populateListFrom            (sqlConnection);
               int      ndx      = _availAppsDialog.determineDefaultEntry();
               setCurrentAppEntry                           (sqlConnection, _availAppsDialog.getEntry (ndx));
            } else Emit.out ("Database not found.");
        } catch (Exception e) {
            Emit.out ("Unable to fetch Guru database because " + e);
            e.printStackTrace();
        }finally {
            closeup (sqlConnection);
        }
    }

    // Get the Guru file ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private File getGuruFile (String query) throws GuruException {
        GuruMgr   guru         = GuruAccess.instance ();
        if        (guru       == null) {
            Emit.out ("No Guru");
            return null;
        }
        // Retrieves the object matching the query; empty content or missing keys each end with a
        // message and a null return.
        GuruFile rcvdFile      = new GuruFile (guru.guruRetrieve (new Query (query)));
        byte[]    bytes        = rcvdFile.getBytes();
        if        (rcvdFile.fileLen() <= 0) {
            Emit.out ("No content");
            return null;
        }
        if        (! rcvdFile.hasKeys()) {
            Emit.out ("No Guru keys");
            return null;
        }
        KeyValMap attribs        = rcvdFile.getKeys();
        String    name           = attribs.getValFor ("ri.sys.Cid");
        // The file name is built from the object's ri.sys.Cid value; for a Cid of 42 it becomes
        // td_cid42.sqlite, a relative path in the working directory.
        name                     = "td_cid" + name + ".sqlite";
        _tfldFilepath            .setText (name);
        File      f              = new File (name);
        // The keys and bytes are saved together, and the same name is placed in the path field so
        // fixDatabaseFilename and doStartApp see it.
        GuruMgr.objSaveToFileSystem (f, attribs, bytes);
        return f;
    }

    // SQL helpers /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a list of database table names
     */
    public static ArrayList <String> getDbTableNames (Connection sqlConnection) {
        // Any failure while reading metadata is swallowed, so the caller gets whatever names were
        // collected, possibly an empty list.
        ArrayList <String>  tableNames = new ArrayList<String>();
        try {
            DatabaseMetaData md        = sqlConnection .getMetaData();
            ResultSet        rs        = md            .getTables (null, null, null, new String[] {"TABLE"});
            while           (rs        .next()) {
                    tableNames.add (rs.getString (3)); // column 3 is TABLE_NAME
            }
            rs.close ();
        } catch (Exception e) { ; }
        return tableNames;
    }

    /**
     * Returns one of the table names which seems to be the most likely (reasonable) name
     */
    public static String getDefaultTableNameFor (Connection sqlConnection) throws SQLException {
        if (sqlConnection == null) return null;
        String tableName   = null;
        try {
            // The first name in metadata order is used; an empty list makes get(0) throw, which
            // selects the fallback name.
            tableName = getDbTableNames (sqlConnection).get (0); // always return the first
        } catch (Exception e) {
            tableName = "ritdb1"; // default to be ritdb1
        }
        return tableName;
    }

    /**
     * Fetch the script from 'value' field in the 'script' entity.
     * @param appEntry    the entity defining the selected application, or null for any 'script' entry
     */
    public static String fetchScriptEntryFor (Connection sqlConnection, AppEntry appEntry) throws SQLException {
        if (sqlConnection == null) return null;
        PreparedStatement sqlStatement        = null;
        ResultSet  results                    = null;
        String     appConfigString            = null;
        try {
            String eid                        = null;
            // A null entry or an entry with a null id both fall back to the unfiltered query,
            // taking whichever 'script' row comes first.
            if (appEntry != null) eid         = appEntry.id;

            String tableName                  = getDefaultTableNameFor (sqlConnection);
            if (eid == null) {
                // The table name is concatenated into the SQL text while the entity id is bound as
                // a parameter.
                sqlStatement                  = sqlConnection.prepareStatement ("SELECT value FROM " + tableName + " where name='script'");
            } else {
                sqlStatement                  = sqlConnection.prepareStatement ("SELECT value FROM " + tableName + " where name='script' AND entityId=?");
                sqlStatement.setString (1, eid);
            }
            results                           = sqlStatement.executeQuery ();
            // Only the first matching row is read; no row leaves the result null.
            if (results.next()) {
                appConfigString               = results.getString (1);
            }
        } finally {
            // Closing is attempted on both objects with every exception ignored, so a failed
            // prepare or query still returns through the finally.
            try { sqlStatement.close();    } catch (Exception e) { ; }
            try { results .close ();       } catch (Exception e) { ; }
        }
        return appConfigString;
    }

    /**
     * Find the entry making up the selected application which acts simultaneously as the <B>script</B>.
     */
    private void fetchScriptEntry (Connection sqlConnection, AppEntry appEntry) {
        String     appConfigString     = null;
		if (_rLindaScriptOverride!=null) {
			appConfigString = _rLindaScriptOverride;
		} else {
			// Without an override, a missing connection stops here without touching the dialog
			// text.
			if (sqlConnection == null) { Emit.out ("Need to select a database"); return; }
			try {
				appConfigString = fetchScriptEntryFor (sqlConnection, appEntry);
			} catch (Exception e) {
				Emit.out ("Error fetching the 'script' entry from database: " + e);
			}
		}
        if  (appConfigString == null) {
            Emit.out ("No Script configuration found in database");
        } else {
            // Stored text is converted to Riri separators and then to a visible ASCII form, the
            // inverse of what doStartApp applies before launching.
            appConfigString = RiriSep.convertAsciiToRiri      (appConfigString);          // riri column separator, replace CR,LF with RS,US
            String   visualString = RiriSep.getVisualAsciiFromRiri (appConfigString); // ascii CRs visible, ASCII separators visible
            _scriptDialog.setText (visualString);
            _scriptDialog.setTitle ("Script Entry: " + appEntry);
        }
    }

    // Misc ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void doSelectApp() {
        // The apps dialog is shown modally here and the choice is read once it closes; a null
        // choice keeps the current app unchanged.
        _availAppsDialog.setVisible (true);
        AppEntry selected     = _availAppsDialog.getSelected();
        if      (selected == null) return;
        Connection sqlConnection = null;
        try {
            // Guru mode fetches and saves the object again from the current query before opening
            // it.
            if (_usingGuru)    sqlConnection = openSqlConnection (getGuruFile     (_tfldGurupath.getText ()));
            else               sqlConnection = openSqlConnection (new File        (_tfldFilepath.getText ()));
            setCurrentAppEntry (sqlConnection, selected);
        } catch (Exception e) {
            Emit.out ("Error selecting app: " + e);
        } finally {
            closeup (sqlConnection);
        }
    }

    private void doShowScript() { _scriptDialog .setVisible (true); }

    /**
     * The entry is recorded even when null, and the script is still fetched then, which with no
     * override queries for any 'script' row.
     */
    private void setCurrentAppEntry (Connection sqlConnection, AppEntry appEntry) {
        _appEntry = appEntry;
        if (      _appEntry       == null) Emit.out ("No Application currently selected");
        else                               Emit.out ("Selected: " + appEntry.name + " (" + appEntry.description + ")");
        fetchScriptEntry (sqlConnection, appEntry);                    // get the script
        // Must follow the fetch, because it edits the text that fetchScriptEntry just placed in
        // the dialog.
        fixDatabaseFilename (_tfldFilepath.getText());
    }

    private void fixDatabaseFilename (String pathname) {
        String script    = _scriptDialog.getText();
        String scriptLC  = script.toLowerCase();

        // if we do not have these, do nothing or the string index errors cause problems
        int    pos       = 0;
        // Each search begins where the previous match was found, so the four markers must appear
        // in this order in the lowercased script, or nothing is changed.
        pos              = scriptLC.indexOf ("subpane",             pos);     if (pos < 0) return;
        pos              = scriptLC.indexOf ("class=datatable",     pos);     if (pos < 0) return;
        pos              = scriptLC.indexOf ("databasechannel",     pos);     if (pos < 0) return;
        pos              = scriptLC.indexOf ("=",                   pos);     if (pos < 0) return;

        // The value to replace runs from just after the '=' up to the next line break or Riri
        // separator, or to the end of the text.
        int crIndex      = readToCrOrRiriSep (scriptLC, pos);
        if (crIndex      <= pos) return;

        StringBuffer sb  = new StringBuffer (script);

        int tdIndex      = pathname.toLowerCase().lastIndexOf ("td_");
        int sqliteIndex  = pathname.toLowerCase().lastIndexOf (".sqlite");
        // Requires a 'td_' that comes before the last '.sqlite'; a path without '.sqlite' gives -1
        // for it and also returns here.
        if ((tdIndex < 0) || (tdIndex > sqliteIndex)) return;

        // Keeps only the part between 'td_' and '.sqlite'; for /tmp/td_cid42.sqlite the channel
        // value becomes cid42, taken from the original, not the lowercased, path.
        if      ((tdIndex+3) < pathname.length()) pathname = pathname.substring (tdIndex+3, sqliteIndex);

        // Offsets found in the lowercased copy are applied to the original script, relying on both
        // strings lining up character for character.
        sb.replace (pos+1,  crIndex, pathname);
        _scriptDialog.setText (sb.toString());
    }

    /**
     * Returns where a carriage return (\n, \r) or Riri separator exists. If at end of string,
     * just returns length.
     */

    private int readToCrOrRiriSep (String s, int start) {
        int ch;
        int len       = s.length();
        // Scanning from start, the first line break or any of the four Riri separators ends the
        // value; with none found the string length is returned.
        for (int i=start; i<len; i++) {
            ch        = s.charAt (i);
            switch (ch) {
                case '\r':
                case '\n':
                case RiriSep.GS:              // group separator (ascii form)
                case RiriSep.RS:              // record separator
                case RiriSep.US:              // column separator
                case RiriSep.FS:              // file separator
                    return i;
            }
        }
        return len;
    }

    /**
     * Accepts null so finally blocks can call it whether or not a connection was opened; close
     * errors are ignored.
     */
    private static void closeup (Connection sqlConnection) {
        if (      sqlConnection == null) return;
        try       { sqlConnection.close(); }
        catch (Exception e) { ; }
    }

    private void doStartApp() {
        String visualString    = _scriptDialog.getText();
        // The dialog text may have been edited by hand, so it is converted back from visual ASCII
        // here rather than reusing the fetched value.
        String appConfigString = RiriSep.getRiriFromVisualAscii (visualString);
        if    (appConfigString == null || appConfigString.trim().length() <= 0) {
            Emit.out ("No 'script' entry found");
        } else {
            // The current local path, including a saved Guru copy's name, is appended as a bdpath
            // setting to the launched configuration.
            appConfigString              += ",bdpath=" + _tfldFilepath.getText();
            new WhiteboardApp (false, false, appConfigString);
        }
    }

    // Misc overrides //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void    ririExitApplication () { try { GuruAccess.instance().unregisterRiriApp (this); } catch (Exception e) { ; } System.exit (0); }
 	/**
 	 * User changes and incoming Guru system messages are accepted and ignored.
 	 */
 	public void    ririUserChanged     (String cid) {}
	public void    ririZorderTop       ()              { GuruHelper.doZorderTopFor (this); }
	public void    receiveGuruSystemMessage (GuruSystemMessage sm) {}
	
    // Main ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void main (String[] args) {
        // If the system look and feel cannot be set, the default one is kept.
        try     { UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName()); }
        catch   (Exception e) { ; }
        new AppFromDbase();
    }
}
