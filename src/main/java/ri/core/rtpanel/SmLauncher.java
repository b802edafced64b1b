/*
 * Runs a small window that listens for system messages on the whiteboard and database channels,
 * each also under an _np suffix. On a createsubscriber command it starts a WhiteboardApp or
 * DatabaseApp, either inside this JVM or as a separate java process. The constructor fills the
 * static channel map, registers with the guru manager and enables SM handling.
 * receiveGuruSystemMessage then looks up the lowercased channel, picks the process mode from the
 * suffix and the File menu toggles, builds arguments with makeCmdLineArray and passes them to one
 * of the two launch methods. The two force flags are shared between the menu listeners and the
 * message handler.
 */
package ri.core.rtpanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import ri.core.container.OrderedMap;
import ri.core.dbase.DatabaseApp;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.guru.sm.SmContent;
import ri.core.panel.AboutBox;
import ri.core.panel.Emit;
import ri.core.riri.RiriApp;
import ri.core.util.ExecIt;
import ri.core.util.ExecIt_OLD;
import ri.core.util.RiLookAndFeel;
import ri.core.util.StringManip;

/**
 * Monitors System Messages (SM) and launches application when required.
 */
public class SmLauncher extends JFrame implements RiriApp
{

  private static final String _appVersionNo = "15";

  // Disabled by default: use ExecIt instead of ExecIt_OLD when launching a new process
  static boolean USE_NEW_EXEC = false;

  private static Random _random = new Random();
  /**
   * Each constant doubles as an index into _channelNames, so these constants and both arrays must
   * stay aligned; launchInNewProcess reads the title name by that index.
   */
  private static final Integer WHITEBOARD = new Integer(0), DATABASE = new Integer(1);
  private static String[] _channelNames = { "whiteboard", "database" };
  private static Integer[] _channelIndices = { WHITEBOARD, DATABASE };
  /**
   * Maps each lowercase channel name and its _np variant to the same index, e.g. "database" and
   * "database_np" both to 1; filled by the constructor.
   */
  private static HashMap<String, Integer> _channelMap = new HashMap<String, Integer>();
  private Object _parent = null;
  private boolean _forceSameProcess = false; // if true launch in same process
  private boolean _forceNewProcess = false; // if true launch in new process
  /**
   * Menu toggles that set the force flags; their listeners keep at most one of them selected.
   */
  private JCheckBoxMenuItem _menuFileForceSame = new JCheckBoxMenuItem("Force Create in Same Process");
  private JCheckBoxMenuItem _menuFileForceNew = new JCheckBoxMenuItem("Force Create in New Process");

  /**
   * construct instance using provided parent and optionally enabling GUI
   */
  public SmLauncher(Object parent, boolean enableGui)
  {
    _parent = parent;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    // Builds a title such as "SM Launcher: whiteboard, database" while registering both the plain
    // and _np key for every channel.
    StringBuffer sb = new StringBuffer("SM Launcher");
    int cnt = _channelNames.length;
    sb.append(": ");
    for(int i = 0; i < cnt; i++)
    {
      if(i > 0) sb.append(", ");
      sb.append(_channelNames[i]);
      _channelMap.put(_channelNames[i], _channelIndices[i]);
      _channelMap.put(_channelNames[i] + "_np", _channelIndices[i]);
    }
    setTitle(sb.toString());

    GuruMgr guru = GuruAccess.hookupAndRegister(this, "SM Launcher", false);
    // If registration yields no manager, fall back to the shared instance; if that is also null,
    // the window still appears but SM is never enabled because of the early return below.
    if(guru == null) guru = GuruAccess.instance();
    
    guiInit();
    Dimension scrnSz = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(400, 200);
    validate();
    Dimension sz = getSize();
    // Places the window near the bottom-right corner, 10 pixels in from the right edge and 50 up
    // from the bottom.
    setLocation((scrnSz.width - sz.width) - 10, (scrnSz.height - sz.height) - 50);
    if(parent == null)
    {
      // show this application
      if(!enableGui) setExtendedState(Frame.ICONIFIED);
      // Without the GUI flag the frame is iconified before being shown, with it the frame is shown
      // first and then iconified, so a standalone launcher ends up minimized either way.
      setVisible(true);
      if(enableGui) setExtendedState(Frame.ICONIFIED);
    }

    if(guru == null) return;
    try
    {
      // A failure here is only logged; construction still completes and the window stays up.
      guru.enableSM(true);
      Emit.out("SM launcher listening on sm channels: " + StringManip.convertToString(_channelMap.keySet().iterator()));
    }
    catch(Exception e)
    {
      Emit.err("Error enabling SM: " + e);
      e.printStackTrace();
    }

  }

  private void guiInit()
  {
    // menubar items etc
    setupMenuBar();

    // now we can use the content pane...
    getContentPane().setLayout(new BorderLayout());

    // top panel
    JPanel pnlN = new JPanel(new GridLayout(0, 1));
    getContentPane().add(pnlN, BorderLayout.NORTH);

    // middle panel could contain the log window
    if(_parent == null)
    {
      // Only a standalone launcher embeds the shared log text area, set to 8 rows.
      Component emit = Emit.checkoutTextArea(true);
      if(emit != null) getContentPane().add(emit, BorderLayout.CENTER);
      Emit.setTextAreaRows(8);
    }
  }

  private void setupMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    JMenu menuFile = new JMenu("File");
    JMenu menuHelp = new JMenu("Help");
    // A standalone launcher exits the JVM from this item, a hosted one only hides, matching
    // doExit.
    JMenuItem menuFileExit = new JMenuItem(_parent == null ? "Exit" : "Hide");
    JMenuItem menuHelpAbout = new JMenuItem("About");
    setJMenuBar(menuBar);
    menuBar.add(menuFile);
    menuBar.add(menuHelp);
    menuFile.add(_menuFileForceSame);
    menuFile.add(_menuFileForceNew);
    menuFile.addSeparator();
    menuFile.add(menuFileExit);
    menuHelp.add(menuHelpAbout);

    _menuFileForceSame.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        // Selecting one force option clears the other, and each listener resets the opposite flag,
        // so both flags are never true at once.
        boolean b = _menuFileForceSame.isSelected();
        if(b) _menuFileForceNew.setSelected(false);
        _forceSameProcess = b;
        _forceNewProcess = false;
        Emit.out(getCreateSettingsString());
      }
    });

    _menuFileForceNew.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        boolean b = _menuFileForceNew.isSelected();
        if(b) _menuFileForceSame.setSelected(false);
        _forceNewProcess = b;
        _forceSameProcess = false;
        Emit.out(getCreateSettingsString());
      }
    });

    menuFileExit.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        doExit();
      }
    });

    menuHelpAbout.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        doHelpAbout();
      }
    });
  }

  private String getCreateSettingsString()
  {
    if(_forceNewProcess) return "New applications will be launched in a new process";
    if(_forceSameProcess) return "New applications will be launched in the same process";
    return "New applications will be launched normally";
  }

  /**
   * Standalone: unregister from the guru manager, then end the JVM with status 0. With a parent
   * the frame is only hidden and its registration is left in place.
   */
  public void doExit()
  {
    if(_parent == null)
    {
      ririExitApplication();
      System.exit(0);
    }
    else
    {
      setVisible(false);
    }
  }

  private void doHelpAbout()
  {
    ArrayList msg = new ArrayList();
    msg.add("SM Launcher");
    msg.add("Monitors System Messages (SM) launching applications as required.");
    msg.add("Version: " + _appVersionNo);
    msg.add("Copyright Acme Corp (c) " + AboutBox.getYearStringFor(2011));
    msg.add("");
    msg.add("Listening for creation events on the following SM channels:");
    // Lists every map key, so both plain and _np names appear, in no fixed order.
    Iterator<String> iter = _channelMap.keySet().iterator();
    while(iter.hasNext())
    {
      msg.add("        \"" + iter.next() + "\"");
    }
    msg.add("");
    msg.add("For example:");
    msg.add("        " + _channelNames[0] + " subscribe view=transcript response_channel");
    msg.add("Launches a " + _channelNames[0] + " (in the same jvm process)  with:");
    msg.add("    -sm response_channel subscribe view=transcript MYCHANNEL");
    msg.add("And");
    msg.add("        " + _channelNames[0] + "_np launches it in a separate jvm process.");
    new AboutBox(this, msg.toArray(), null);
  }

  /**
   * Quit requested by some sort of manager application using Guru.
   */
  public void ririExitApplication()
  {
    try
    {
      // Any failure while unregistering is swallowed, so doExit always goes on to System.exit.
      GuruAccess.instance().unregisterRiriApp(this);
    }
    catch(Exception x)
    {
    }
  }

  /**
   * current user has changed (guru)
   * 
   * @param cid
   *          new current user id, null if none
   */
  public void ririUserChanged(String cid)
  {
  }

  /**
   * top this z order layer
   */
  public void ririZorderTop()
  {
    GuruHelper.doZorderTopFor(this);
  }

  //
  // SystemMessageListener
  //

  public void receiveGuruSystemMessage(GuruSystemMessage sm)
  {
    if(sm == null) return;
    // Matching is case-insensitive because the map keys are lowercase; a message on any other
    // channel is dropped silently.
    String toChannel = sm.getChannelAsString();
    if(toChannel == null) return;
    toChannel = toChannel.toLowerCase();

    // check channel. Must be part of our channel list
    Integer launchNdx = _channelMap.get(toChannel);
    if(launchNdx == null) return;

    // decide whether to create as a new process
    boolean launchInNewProcess = false;
    // Precedence: an _np suffix or Force New asks for a new process, and Force Same overrides
    // both; e.g. "whiteboard_np" with Force Same selected launches in this JVM.
    if(toChannel.endsWith("_np")) launchInNewProcess = true;
    if(_forceNewProcess) launchInNewProcess = true;
    if(_forceSameProcess) launchInNewProcess = false;
    System.out.println("Creating a " + toChannel + " in new process = " + launchInNewProcess);

    SmContent smc = sm.getMessageContent();
    // Layout: part 0 is the command, part 1 the subscriber channel, part 2 an ordered parameter
    // map whose optional "channel" entry becomes the reply channel; each missing part yields null.
    int msgCnt = (smc == null) ? 0 : smc.getMsgCnt();

    String cmd = (msgCnt > 0) ? smc.getSubMsgAsStringFrom(0, 0) : null;
    String subscriberChannel = (msgCnt > 1) ? smc.getSubMsgAsStringFrom(1, 0) : null;
    OrderedMap parameters = msgCnt > 2 ? smc.getMsgAsOrderedMap(2, true) : null;
    String channelToUse = parameters == null ? null : parameters.getValueAsString("channel");

    // process commands - send any other to the application
    if(cmd != null && cmd.equalsIgnoreCase("createsubscriber"))
    {
      // Any command other than createsubscriber (any case) is ignored; a createsubscriber with no
      // subscriber channel is logged as an error and dropped.
      if(subscriberChannel == null || subscriberChannel.length() == 0)
      {
        Emit.err("SmLauncher CreateSubscriber: Got no subscriber channel name. Ignored (parameters=" + parameters + ")");
        return;
      }

      // -sm <sm-channel> <command> <params> <reply-channel>

      String[] cmdLineArgs = makeCmdLineArray(subscriberChannel, parameters, channelToUse);

      try
      {
        // Failures from either path are reported on normal output with the quoted argument line
        // instead of reaching the sender.
        if(launchInNewProcess)
        {
          launchInNewProcess(launchNdx, cmdLineArgs);
        }
        else
        {
          launchInSameProcess(launchNdx, cmdLineArgs);
        }
      }
      catch(Exception e)
      {
        Emit.out("SmLauncher: Unable to launch application of type " + toChannel + " using [" + getAsSpaceDelimitedString(cmdLineArgs) + "] because: "
            + e.getMessage());
      }
    }

  }

  /**
   * launch given application in same process
   */
  private static void launchInSameProcess(Integer launchNdx, String[] cmdLineArgs) throws SmLaunchException
  {
    try
    {
      // Constructing the app object is the launch itself; any exception other than
      // SmLaunchException is wrapped into one carrying its toString.
      if(launchNdx.equals(WHITEBOARD))
      {
        new WhiteboardApp(false, null, cmdLineArgs, false);
      }
      else if(launchNdx.equals(DATABASE))
      {
        new DatabaseApp(false, null, cmdLineArgs, false, false);
      }
      else
      {
        throw new SmLaunchException("Unknown application type");
      }
    }
    catch(SmLaunchException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      throw new SmLaunchException(e.toString());
    }
  }

  /**
   * launch given application in new process
   */
  private static void launchInNewProcess(Integer launchNdx, String[] cmdLineArgs) throws Exception
  {
    String appName = null;
    if(launchNdx.equals(WHITEBOARD))
    {
      appName = "ri.core.rtpanel.WhiteboardApp";
    }
    else if(launchNdx.equals(DATABASE))
    {
      appName = "ri.core.dbase.DatabaseApp";
    }
    else
    {
      throw new SmLaunchException("Unknown application type");
    }

    // Builds "java -classpath <launcher jar><pathSeparator><sqlite jar> <main class> <args...>"
    // with jar paths given relative, not absolute.
    ArrayList<String> command = new ArrayList<String>();
    command.add("java");

    command.add("-classpath");
    command.add("SmLauncher.jar" + File.pathSeparator + "sqlite-jdbc-3.7.15-M1.jar");

    command.add(appName);

    // java <app> <args...>

    for(String arg : cmdLineArgs)
      command.add(arg);

    String title = "SmLauncher Exec(" + _channelNames[launchNdx.intValue()] + ")";
    // USE_NEW_EXEC picks the executor; either one gets the title and the command and is started at
    // once.
    if(USE_NEW_EXEC)
    {
      new ExecIt(title, command).start();
    }
    else
    {
      new ExecIt_OLD(title, null, command, null).start();
    }
  }

  /**
   * make an array of command line args ala -sm <sm-channel> subscribe <params> <reply-channel> sample:
   * "-sm MYCHANNEL subscribe param=value,param=value reply_channel"
   */
  public static String[] makeCmdLineArray(String subscriberChannel, OrderedMap parameters, String channelToUse)
  {
    // sample "-sm my subscribe view=transcript response_channel"

    String[] cmdLineArgs = new String[5];
    // Always five elements: -sm, subscriber channel, subscribe, parameter list, reply channel.
    // E.g. channel "mine", parameters {view=transcript} and no channel give -sm mine subscribe
    // view=transcript MYCHANNEL.
    cmdLineArgs[0] = "-sm";
    cmdLineArgs[1] = subscriberChannel;
    cmdLineArgs[2] = "subscribe";

    // create comma delimited list of values
    StringBuffer sbParams = new StringBuffer();
    // A null or empty map leaves element 3 as an empty string, not omitted, so positions stay
    // fixed.
    int mapLen = (parameters == null) ? 0 : parameters.size();
    for(int i = 0; i < mapLen; i++)
    {
      if(i != 0) sbParams.append(',');
      sbParams.append(parameters.getKeyValueAt(i));
    }
    cmdLineArgs[3] = sbParams.toString();

    cmdLineArgs[4] = channelToUse == null ? "MYCHANNEL" : channelToUse;

    return cmdLineArgs;
  }

  /**
   * return string containing elements of given array delimited by spaces
   */
  public static String getAsSpaceDelimitedString(String[] sa)
  {
    StringBuffer sb = new StringBuffer();
    int argsLen = (sa == null) ? 0 : sa.length;
    for(int i = 0; i < argsLen; i++)
    {
      String s = sa[i];
      // Elements containing a space are wrapped in double quotes so argument boundaries stay
      // visible; single spaces separate elements with none trailing, and a null array gives an
      // empty string.
      if(s.indexOf(' ') >= 0)
      {
        sb.append('"').append(s).append('"');
      }
      else
      {
        sb.append(sa[i]);
      }
      if(i != argsLen - 1) sb.append(' ');
    }
    return sb.toString();
  }

  // front end - command line args -------------------

  /**
   * handle user clicking Exit or close
   */
  protected void processWindowEvent(WindowEvent e)
  {
    // Closing the window goes through doExit, so it acts like the Exit/Hide item; every other
    // window event gets default handling.
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      doExit();
    }
    else
    {
      super.processWindowEvent(e);
    }
  }

  public static void main(String[] args)
  {
    RiLookAndFeel.init(args);
    boolean enableGui = true;
    try
    {
      int len = (args == null) ? 0 : args.length;
      for(int i = 0; i < len; i++)
      {
        String cmd = args[i] == null ? "" : args[i].toLowerCase();
        // Any argument ending in nogui, in any case, disables the GUI, e.g. -nogui or NOGUI;
        // parsing errors are only logged and startup continues.
        if(cmd.endsWith("nogui")) enableGui = false;
      }
    }
    catch(Exception e)
    {
      Emit.out("Error reading command line parameters: " + e.getMessage());
    }

    // No parent is passed, so this instance runs standalone: own window, embedded log, and JVM
    // exit on close.
    new SmLauncher(null, enableGui);
  }

}
