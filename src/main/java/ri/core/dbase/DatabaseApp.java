/*
 * Serves an SQLite database to system messages on one channel. The constructor opens the
 * connection, registers with Guru and enables SMs, then broadcasts the subscribe content; `_guru`
 * must be set before that `send`. Each SM from the receive channel goes through `answer`, and the
 * reply is broadcast on the sm-channel. `ririExitApplication` undoes the setup: it unregisters,
 * closes the connection and disposes the window.
 */
package ri.core.dbase;

import java.awt.BorderLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JLabel;

import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.GuruMgr;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.guru.sm.SmContent;
import ri.core.panel.Emit;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;
import ri.core.rtpanel.WhiteboardApp;

/**
 * Serves one SQLite database (param bdpath, else td_&lt;receive channel&gt;.sqlite) to SMs on its receive
 * channel: content field 0 an SQL statement, the next fields the values of its ? parameters. Answers go to
 * the sm-channel: result GS column names GS one RS list a row, or result GS updated=&lt;n&gt;, or error GS
 * message.
 */
public class DatabaseApp extends JFrame implements RiriApp
{
  private boolean _exitOnClose;
  private boolean _echoSm;
  private String _smChannel;
  private String _receiveChannel;
  private Connection _connection;
  private GuruMgr _guru;

  /** args: -sm &lt;sm-channel&gt; &lt;command&gt; &lt;params k=v,k=v&gt; &lt;reply-channel&gt; */
  public DatabaseApp(boolean exitOnClose, Object parent, String[] args, boolean showWindow, boolean echoSm) throws SQLException
  {
    _exitOnClose = exitOnClose;
    _echoSm = echoSm;
    String subscribe = WhiteboardApp.subscribeContent(args);
    // Per the argument order, args[0] is "-sm", args[1] the sm-channel, args[3] the params and
    // args[4] the reply-channel, which becomes the receive channel. Fewer than five arguments
    // throw ArrayIndexOutOfBoundsException.
    _smChannel = args[1];
    _receiveChannel = args[4];
    // The params are split at commas and bdpath is matched ignoring case, so
    // "BDPATH=x.sqlite,foo=1" gives x.sqlite.
    String path = new KeyValMap(args[3].split(",")).getValFor("bdpath");
    // For receive channel db1 this gives td_db1.sqlite, resolved against the working directory.
    if (path == null) path = "td_" + _receiveChannel + ".sqlite";
    // With create true, doConnectToSqlite does not refuse a missing file.
    _connection = DbaseUtil.doConnectToSqlite(path, true);
    _guru = GuruAccess.hookupAndRegister(this, "Database", false);
    _guru.enableSM(true);
    Emit.out("Database " + new File(path).getAbsolutePath() + " serving channel " + _receiveChannel);
    setTitle("Database: " + _receiveChannel);
    setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
    getContentPane().add(new JLabel(" " + new File(path).getAbsolutePath() + " "), BorderLayout.CENTER);
    pack();
    if (showWindow) setVisible(true);
    send(subscribe);
  }

  /**
   * A failed broadcast is only reported, so receiving goes on.
   */
  private void send(String content)
  {
    try
    {
      _guru.systemMessageBroadcast(GuruSystemMessage.create(_smChannel, content));
    }
    catch (GuruException e)
    {
      Emit.out("Database: unable to send SM: " + e.getMessage());
    }
  }

  /** @return the answer to the SQL with its values */
  String answer(SmContent smc)
  {
    try (PreparedStatement ps = _connection.prepareStatement(smc.getSubMsgAsStringFrom(0, 0)))
    {
      // JDBC parameters count from 1, so field i fills the i-th ?, always as a string: "SELECT *
      // FROM t WHERE a=?" GS "5" binds "5" to the one ?.
      for (int i = 1; i < smc.getMsgCnt(); i++) ps.setString(i, smc.getSubMsgAsStringFrom(i, 0));
      // An UPDATE that changes 3 rows answers result GS updated=3.
      if (!ps.execute()) return "result" + RiriSep.GS + "updated=" + ps.getUpdateCount();
      try (ResultSet rs = ps.getResultSet())
      {
        StringBuilder sb = new StringBuilder("result").append(RiriSep.GS);
        int cols = rs.getMetaData().getColumnCount();
        // No separator goes before the first column, so columns a and b with one row 1, 2 give
        // result GS a RS b GS 1 RS 2. An SQL NULL is written as "null".
        for (int col = 1; col <= cols; col++) sb.append((col == 1) ? "" : "" + RiriSep.RS).append(rs.getMetaData().getColumnLabel(col));
        while (rs.next())
        {
          sb.append(RiriSep.GS);
          for (int col = 1; col <= cols; col++) sb.append((col == 1) ? "" : "" + RiriSep.RS).append(rs.getString(col));
        }
        return sb.toString();
      }
    }
    catch (Exception e)
    {
      // Every exception, from bad SQL to a wrong parameter count, becomes an error answer instead
      // of escaping to the caller.
      return "error" + RiriSep.GS + e.getMessage();
    }
  }

  public void receiveGuruSystemMessage(GuruSystemMessage sm)
  {
    // SMs from other channels are dropped before echoing.
    if (!_receiveChannel.equalsIgnoreCase(sm.getChannelAsString())) return;
    if (_echoSm) Emit.out("Database got: " + sm);
    send(answer(sm.getMessageContent()));
  }

  public void ririExitApplication()
  {
    _guru.unregisterRiriApp(this);
    // A failed close is ignored, so the window is still disposed and the exit still happens.
    try
    {
      _connection.close();
    }
    catch (SQLException e)
    {
      // closing anyway
    }
    dispose();
    if (_exitOnClose) System.exit(0);
  }

  public void ririUserChanged(String cid)
  {
  }

  public void ririZorderTop()
  {
    toFront();
  }

  public static void main(String[] args) throws SQLException
  {
    // Run standalone, the app exits on close, shows its window and does not echo SMs.
    new DatabaseApp(true, null, args, true, false);
  }
}
