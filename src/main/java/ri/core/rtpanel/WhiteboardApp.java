/*
 * Hosts one RtPanel in a frame that is hooked into Guru system messages. In "-sm" mode it sends a
 * subscribe SM on the sm-channel and feeds every SM arriving on the reply channel to the panel's
 * handle. The panel's events go back out through sendSm(byte[]), to the sm-channel or to the
 * transcript. In script mode it handles the script once at start. Both constructors run init,
 * which builds and shows the window before any riri text is handled.
 */
package ri.core.rtpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;

import ri.core.guru.GuruAccess;
import ri.core.guru.GuruException;
import ri.core.guru.GuruMgr;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;
import ri.core.util.RiLookAndFeel;
import rtalk.sm.SystemMessage;

/**
 * A window that hosts one RtPanel. With "-sm &lt;sm-channel&gt; &lt;command&gt; &lt;params&gt; &lt;reply-channel&gt;"
 * it subscribes on the sm-channel, shows every SM that arrives on the reply channel and sends its
 * events to the sm-channel; with a script it shows that at once.
 */
public class WhiteboardApp extends JFrame implements RiriApp, WbTopPanelInterface
{
  private boolean _exitOnClose;
  private boolean _echoSm;
  private RtPanel _rtPanel = new RtPanel(this);
  private String _smChannel = null;
  private String _receiveChannel = null;
  private GuruMgr _guru = null;
  /**
   * Keyed by lower-cased channel, so lookups in receiveGuruSystemMessage must lower-case too.
   */
  private Map<String, ArrayList<ActionListener>> _updateListeners = new LinkedHashMap<String, ArrayList<ActionListener>>();

  /** args: -sm &lt;sm-channel&gt; &lt;command&gt; &lt;params k=v,k=v&gt; &lt;reply-channel&gt; */
  public WhiteboardApp(boolean exitOnClose, Object parent, String[] args, boolean echoSm)
  {
    // The arguments are checked here, so bad ones throw IllegalArgumentException before any field
    // is set.
    String content = subscribeContent(args);
    _smChannel = args[1];
    _receiveChannel = args[4];
    // Params "view=transcript,size=2" become ",view=transcript,size=2,"; the added commas make
    // only a whole item match, not one like "myview=transcript".
    init(exitOnClose, echoSm, ("," + args[3] + ",").contains(",view=transcript,"));
    // Subscribing comes after init because sendSm needs the Guru hookup made there.
    sendSm(GuruSystemMessage.create(_smChannel, content));
  }

  /** @return the subscribe SM content of "-sm" args: command GS params as an RS list GS reply-channel */
  public static String subscribeContent(String[] args)
  {
    if (args == null || args.length < 5 || !args[0].equals("-sm"))
      throw new IllegalArgumentException("usage: -sm <sm-channel> <command> <params> <reply-channel>");
    // "-sm chan open a=1,b=2 reply" gives "open" GS "a=1" RS "b=2" GS "reply".
    return args[2] + RiriSep.GS + args[3].replace(',', RiriSep.RS) + RiriSep.GS + args[4];
  }

  /** Shows the riri script at once; a trailing ",bdpath=&lt;path&gt;" is the database path for data widgets. */
  public WhiteboardApp(boolean exitOnClose, boolean echoSm, String script)
  {
    // The last ",bdpath=" wins; 8 is its length, so the path is everything after it.
    int cut = script.lastIndexOf(",bdpath=");
    if (cut >= 0)
    {
      _rtPanel.setDatabasePath(script.substring(cut + 8));
      script = script.substring(0, cut);
    }
    init(exitOnClose, echoSm, false);
    // Handled after init has shown the window, so new subpanes see the panel showing and
    // initialize themselves.
    _rtPanel.handle(script);
  }

  private void init(boolean exitOnClose, boolean echoSm, boolean showTranscript)
  {
    _exitOnClose = exitOnClose;
    _echoSm = echoSm;
    setTitle("Whiteboard" + ((_receiveChannel == null) ? "" : ": " + _receiveChannel));
    // Closing is routed through doExit so widgets close down and the Guru registration is dropped.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        doExit(e, true);
      }
    });
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_rtPanel, BorderLayout.CENTER);
    if (showTranscript) getContentPane().add(Emit.checkoutTextArea(true), BorderLayout.SOUTH);
    _guru = GuruAccess.hookupAndRegister(this, "Whiteboard", false);
    _guru.enableSM(true);
    setSize(700, 500);
    setVisible(true);
    // Runs after setVisible so widgets created before showing get their post-visible step.
    _rtPanel.doPostVisibleInitialize();
  }

  public boolean smEchoMode()
  {
    return _echoSm;
  }

  public void doExit(WindowEvent e, boolean exitApplication)
  {
    _rtPanel.closeDown();
    ririExitApplication();
    dispose();
    // The JVM exits only when closing from the window and the frame was built to exit on close.
    if (exitApplication && _exitOnClose) System.exit(0);
  }

  /** Send an SM as it is. */
  public void sendSm(SystemMessage req)
  {
    if (_echoSm) Emit.out("Whiteboard sends: " + req);
    try
    {
      _guru.systemMessageBroadcast((GuruSystemMessage)req);
    }
    catch (GuruException e)
    {
      Emit.out("Whiteboard: unable to send SM: " + e.getMessage());
    }
  }

  /** Send event content to the sm-channel, or to the transcript when there is none. */
  public void sendSm(byte[] nativeData) throws GuruException
  {
    String content = new String(nativeData, StandardCharsets.UTF_8);
    // String.replace is literal, so only a newline directly followed by '+' is joined.
    if (_smChannel == null) Emit.out("Whiteboard event: " + RiriSep.getVisualAsciiFromRiri(content).replace("\n+", "+"));
    else sendSm(GuruSystemMessage.create(_smChannel, content));
  }

  public void setUpdateChannel(String chan, ActionListener al)
  {
    String key = chan.toLowerCase();
    if (!_updateListeners.containsKey(key)) _updateListeners.put(key, new ArrayList<ActionListener>());
    _updateListeners.get(key).add(al);
  }

  public String getSmReceiveChannel()
  {
    return _receiveChannel;
  }

  public void receiveGuruSystemMessage(GuruSystemMessage sm)
  {
    String channel = sm.getChannelAsString();
    if (channel == null) return;
    // The reply channel is compared ignoring case; update listeners are still told below for the
    // same SM.
    if (channel.equalsIgnoreCase(_receiveChannel))
    {
      if (_echoSm) Emit.out("Whiteboard got: " + sm);
      _rtPanel.handle(sm.getMessageContent().getText());
    }
    ArrayList<ActionListener> listeners = _updateListeners.get(channel.toLowerCase());
    if (listeners == null) return;
    // Each listener gets the SM as event source and the channel as command.
    for (ActionListener al : listeners) al.actionPerformed(new ActionEvent(sm, ActionEvent.ACTION_PERFORMED, channel));
  }

  public void ririExitApplication()
  {
    if (_guru != null) _guru.unregisterRiriApp(this);
  }

  public void ririUserChanged(String cid)
  {
  }

  public void ririZorderTop()
  {
    toFront();
  }

  public static void main(String[] args)
  {
    RiLookAndFeel.init(args);
    // main always uses the "-sm" form and exits the JVM when the window closes.
    new WhiteboardApp(true, null, args, false);
  }
}
