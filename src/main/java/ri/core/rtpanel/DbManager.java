/*
 * Runs a Swing window that listens on system-message channels and starts a whiteboard or database
 * application when a "createsubscriber" command arrives. The constructor fills the channel map,
 * connects through doReconnect and then builds the GUI. receiveGuruSystemMessage maps the channel
 * to an application index and chooses same-process or new-process launch. It builds the argument
 * array with makeCmdLineArray and hands it to launchInSameProcess or launchInNewProcess. The File
 * menu check boxes set force flags that this handler reads, and close or reconnect callbacks run
 * doReconnect again.
 */
package ri.core.rtpanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ri.core.container.OrderedMap;
import ri.core.dbase.DatabaseApp;
import ri.core.guru.GuruAccess;
import ri.core.guru.GuruHelper;
import ri.core.guru.GuruMgr;
import ri.core.guru.GuruMgrListener;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.guru.sm.SmContent;
import ri.core.panel.AboutBox;
import ri.core.panel.Emit;
import ri.core.riri.RiriApp;
import ri.core.util.ExecIt;
import ri.core.util.ExecIt_OLD;
import ri.core.util.RiLookAndFeel;
import ri.core.util.StringManip;

public class DbManager extends JFrame implements RiriApp, GuruMgrListener {
    /**
     * Shown as the version in the About box; together with _appPartNo it is passed to
     * GuruHelper.getLaunchCidFor in doReconnect.
     */
    private static final String _appVersionNo = "17";
    /**
     * Appears in the window title and is used for the launch CID lookup.
     */
    private static final String _appPartNo = "GRMTB32A";

    /**
     * Package-visible switch read only by launchInNewProcess: true starts ExecIt, false (the
     * default) starts ExecIt_OLD.
     */
    static boolean USE_NEW_EXEC = false;
    private static Random _random = new Random();
    /**
     * The integer values double as array positions: launchInNewProcess indexes _channelNames with
     * them, so WHITEBOARD must stay 0 and DATABASE 1 to match the name order.
     */
    private static final Integer WHITEBOARD = new Integer(0);
    private static final Integer DATABASE = new Integer(1);
    private static String[] _channelNames = new String[] { "whiteboard", "database" };
    /**
     * Parallel to _channelNames, element by element; the constructor pairs entry i of each array.
     */
    private static Integer[] _channelIndices = new Integer[] { WHITEBOARD, DATABASE };

    /**
     * Static and filled by each constructor call; keys are the lowercase names plus an "_np"
     * variant, so four keys map to two indices, and repeated construction just re-puts the same
     * entries.
     */
    private static HashMap<String, Integer> _channelMap = new HashMap<String, Integer>();

    /**
     * Beyond the existing note, it decides whether exit ends the JVM or only hides, the Exit/Hide
     * menu label, whether the shared text area is attached and whether the constructor shows the
     * window.
     */
    private Object _parent = null; //null when running as the standalone application
    /**
     * Set only by the menu listeners; after any menu action at most one of these two flags is
     * true.
     */
    private boolean _forceSameProcess = false;
    private boolean _forceNewProcess = false;

    private JCheckBoxMenuItem _menuFileForceSame = new JCheckBoxMenuItem("Force Create in Same Process");
    private JCheckBoxMenuItem _menuFileForceNew = new JCheckBoxMenuItem("Force Create in New Process");

    /**
     * The loop both builds the title, e.g. "Db Manager - GRMTB32A: whiteboard, database", and
     * fills _channelMap, so the map is complete before doReconnect logs its keys.
     */
    public DbManager(Object parent, boolean enableGui) {
        Emit.out("In DBManager");
        _parent = parent;
        // Needed so processWindowEvent receives WINDOW_CLOSING and can route it to handleClosing.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        StringBuffer sb = new StringBuffer("Db Manager - " + _appPartNo);
        int cnt = _channelNames.length;
        sb.append(": ");
        for (int i = 0; i < cnt; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(_channelNames[i]);
            _channelMap.put(_channelNames[i], _channelIndices[i]);
            _channelMap.put(_channelNames[i] + "_np", _channelIndices[i]);
        }
        setTitle(sb.toString());
        doReconnect();
        guiInit();

        Dimension scrnSz = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(400, 200);
        validate();
        Dimension sz = getSize();
        // Places the frame at the bottom-right corner: on a 1920x1080 screen with a 400x200 frame
        // the location is (1510, 830).
        setLocation(scrnSz.width - sz.width - 10, scrnSz.height - sz.height - 50);

        // An embedded instance is left hidden; its parent decides when to show it.
        if (parent == null) {
            // Without a GUI the frame is iconified before it is first shown; with a GUI it is
            // shown and then iconified.
            if (!enableGui) {
                setExtendedState(ICONIFIED);
            }
            setVisible(true);
            if (enableGui) {
                setExtendedState(ICONIFIED);
            }
        }
    }

    /**
     * See if we should really close...
     */
    private void handleClosing() {
        // showOptionDialog returns the index of the chosen label, 0 for "Yes" and 1 for "No";
        // closing the dialog gives -1, which matches neither case, so the window stays open.
        int answer = showWarningMessage();
        switch (answer) {
        case 0:
            System.out.println("Quit");
            // In standalone mode doExit ends the JVM after dispose; with a parent it only hides
            // the already disposed frame.
            dispose();
            doExit();
            break;
        case 1:
            System.out.println("Don't Quit");
            // do nothing so we stay around...
            break;
        }
    }

    /**
     * Get quit confirmation from user
     */
    private int showWarningMessage() {
        // The order of these labels defines the 0/1 answers that handleClosing switches on.
        final String[] buttonLabels = { "Yes", "No" };
        String defaultOption = buttonLabels[0];

        Icon icon = null;

        return JOptionPane.showOptionDialog(this, "Closing this window my cause data to be lost.\nDo you "
                + "want to still close this window?", "Warning", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, icon, buttonLabels, defaultOption);
    }

    /**
     * Set up the GUI: menubar, a blank panel and the output area.
     */
    private void guiInit() {
        setupMenuBar();
        getContentPane().setLayout(new BorderLayout());

        JPanel pnlN = new JPanel(new GridLayout(0, 1));
        getContentPane().add(pnlN, BorderLayout.NORTH);

        // Only the standalone application takes the shared Emit text area into its centre.
        if (_parent == null) {
            Component emit = Emit.checkoutTextArea(true);
            if (emit != null) {
                getContentPane().add(emit, BorderLayout.CENTER);
            }
            Emit.setTextAreaRows(8);
        }

    }

    /**
     * Set up the menubar
     */
    private void setupMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menuFile = new JMenu("File");
        JMenu menuHelp = new JMenu("Help");

        // Both labels lead to handleClosing, so Hide also asks for confirmation first.
        JMenuItem menuFileExit = new JMenuItem((_parent == null) ? "Exit" : "Hide");
        JMenuItem menuHelpAbout = new JMenuItem("About");

        setJMenuBar(menuBar);
        menuBar.add(menuFile);
        menuBar.add(menuHelp);
        menuFile.add(_menuFileForceSame);
        menuFile.add(_menuFileForceNew);
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuHelp.add(menuHelpAbout);

        // The two listeners keep the check boxes mutually exclusive; unchecking either box leaves
        // both flags false, which means normal launch.
        _menuFileForceSame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = _menuFileForceSame.isSelected();
                if (b) {
                    //ensure that both are not both requested (misleading)
                    _menuFileForceNew.setSelected(false);
                }
                _forceSameProcess = b;
                _forceNewProcess = false;
                Emit.out(getCreateSettingsString());
            }
        });

        _menuFileForceNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = _menuFileForceNew.isSelected();
                if (b) {
                    //ensure that both are not both requested (misleading)
                    _menuFileForceSame.setSelected(false);
                }
                _forceNewProcess = b;
                _forceSameProcess = false;
                Emit.out(getCreateSettingsString());
            }
        });

        menuFileExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handleClosing();
            }
        });

        menuHelpAbout.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doHelpAbout();
            }
        });

    }

    /**
     * Describe the current settings for method of creating new applications
     *
     * @return a description string
     */
    private String getCreateSettingsString() {
        // Via the menu only one flag can be true, so checking _forceNewProcess first does not
        // change the outcome.
        if (_forceNewProcess) {
            return "New applications will be launched in a new process";
        }
        if (_forceSameProcess) {
            return "New applications will be launched in the same process";
        }
        return "New applications will be launched normally";
    }

    /**
     * Handle tasks related to closing down this panel
     * This class may be used as a non-dialog panel.
     */
    public void doExit() {
        if (_parent == null) {
            ririExitApplication();
            System.exit(0);
        }
        else {
            setVisible(false);
        }
    }

    /**
     * Show the about box
     */
    private void doHelpAbout() {
        // Channel names come from a HashMap key set, so their listed order is not fixed.
        ArrayList msg = new ArrayList();
        msg.add("Db Manager");
        msg.add("Monitors the database for Worksheets.");
        msg.add("Version: " + _appVersionNo);
        msg.add("Copyright Acme Devices (c) " + AboutBox.getYearStringFor(2015));
        msg.add("");
        msg.add("Listening for creation events on the following SM channels:");
        Iterator<String> iter = _channelMap.keySet().iterator();
        while (iter.hasNext()) {
            msg.add("        \"" + iter.next() + "\"");
        }
        msg.add("");
        msg.add("For example:");
        msg.add("        " + _channelNames[0] + " subscribe view=transcript response_channel");
        msg.add("Launches a " + _channelNames[0] + " (in the same jvm process) " + " with:");
        msg.add("    -sm response_channel subscribe view=transcript MYCHANNEL");
        msg.add("And");
        msg.add("        " + _channelNames[0] + "_np launches it in a separate jvm process.");
        new AboutBox(this, msg.toArray(), null);
    }

    /**
     * Terminates the JVM directly; doExit's own System.exit afterwards is reached only if this
     * returns.
     */
    public void ririExitApplication() {
        System.out.println("dbmanger ririexit");
        try {
            System.exit(0);
        }
        catch (Exception ex) {
        }
    }

    public void ririUserChanged(String cid) {
    }

    public void ririZorderTop() {
        GuruHelper.doZorderTopFor(this);
    }

    /**
     * Example: a message on channel "Whiteboard_NP" is lowercased to "whiteboard_np", which maps
     * to index 0 and launches in a new process unless Force Same is checked; any channel not in
     * the map is ignored.
     */
    public void receiveGuruSystemMessage(GuruSystemMessage sm) {
        Emit.err("SmLauncher got SM: [" + sm + "]");
        if (sm == null) {
            return;
        }
        String toChannel = sm.getChannelAsString(); //see if we match any of our keys
        if (toChannel == null) {
            return;
        }
        toChannel = toChannel.toLowerCase(); //channel keys are lowercase
        Emit.out("toChannel=" + toChannel);
        Integer launchNdx = _channelMap.get(toChannel);
        if (launchNdx == null) {
            return;
        }
        boolean launchInNewProcess = false;
        if (toChannel.endsWith("_np")) {
            launchInNewProcess = true;
        }
        // The force flags are applied after the suffix check, and Force Same is applied last, so
        // it wins if both were ever true.
        if (_forceNewProcess) {
            launchInNewProcess = true;
        }
        if (_forceSameProcess) {
            launchInNewProcess = false;
        }
        Emit.out("Creating a " + toChannel + " in new process = " + launchInNewProcess);

        // Expected content: sub-message 0 is the command, 1 is the subscriber channel, 2 is a
        // parameter map whose "channel" entry gives the last argument; a missing part gives null.
        SmContent smc = sm.getMessageContent();
        int msgCnt = (smc == null) ? 0 : smc.getMsgCnt();
        String cmd = (msgCnt > 0) ? smc.getSubMsgAsStringFrom(0, 0) : null;
        String subscriberChannel = (msgCnt > 1) ? smc.getSubMsgAsStringFrom(1, 0) : null;
        OrderedMap parameters = (msgCnt > 2) ? smc.getMsgAsOrderedMap(2, true) : null;
        String channelToUse = (parameters == null) ? null : parameters.getValueAsString("channel");

        // Any command other than createsubscriber, in any case, is dropped without a log line.
        if (cmd != null && cmd.equalsIgnoreCase("createsubscriber")) {
            if (subscriberChannel == null || subscriberChannel.length() == 0) {
                Emit.err("SmLauncher CreateSubscriber: Got no subscriber channel name. Ignored (parameters="
                        + parameters + ")");
                return;
            }
            String[] cmdLineArgs = makeCmdLineArray(subscriberChannel, parameters, channelToUse);

            // Launch failures are only logged, so one bad request does not stop the listener.
            try {
                if (launchInNewProcess) {
                    launchInNewProcess(launchNdx, cmdLineArgs);
                }
                else {
                    launchInSameProcess(launchNdx, cmdLineArgs);
                }
            }
            catch (Exception e) {
                Emit.out("SmLauncher: Unable to launch application of type " + toChannel + " using ["
                        + getAsSpaceDelimitedString(cmdLineArgs) + "] because: " + e.getMessage());
            }
        }
    }

    /**
     * Every failure leaves as SmLaunchException: that type is rethrown as is, and any other
     * exception is wrapped using its toString text.
     */
    private static void launchInSameProcess(Integer launchNdx, String[] cmdLineArgs) throws SmLaunchException {
        try {
            Emit.out("from dbm");
            if (launchNdx.equals(WHITEBOARD)) {
                new WhiteboardApp(false, null, cmdLineArgs, false);
            }
            else if (launchNdx.equals(DATABASE)) {
                new DatabaseApp(false, null, cmdLineArgs, false, false);
            }
            else {
                throw new SmLaunchException("Unknown application type");
            }
        }
        catch (SmLaunchException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SmLaunchException(e.toString());
        }
    }

    /**
     * Builds "java -classpath DbManager.jar<sep>sqlite jar <class> args", where <sep> is
     * File.pathSeparator (":" on Unix, ";" on Windows) and the jar names resolve against the
     * working directory.
     */
    private static void launchInNewProcess(Integer launchNdx, String[] cmdLineArgs) throws Exception {
        String appName = null;
        if (launchNdx.equals(WHITEBOARD)) {
            appName = "ri.core.rtpanel.WhiteboardApp";
        }
        else if (launchNdx.equals(DATABASE)) {
            appName = "ri.core.dbase.DatabaseApp";
        }
        else {
            throw new SmLaunchException("Unknown application type");
        }

        ArrayList<String> command = new ArrayList<String>();
        command.add("java");

        command.add("-classpath");
        StringBuilder sb = new StringBuilder("DbManager.jar");
        sb.append(File.pathSeparator);
        sb.append("sqlite-jdbc-3.7.15-M1.jar");
        command.add(sb.toString());

        command.add(appName);

        for (String arg : cmdLineArgs) {
            command.add(arg);
        }

        // Uses the index value to look up the channel name, e.g. index 1 gives "DbManager
        // Exec(database)".
        String title = "DbManager Exec(" + _channelNames[launchNdx.intValue()] + ")";
        if (USE_NEW_EXEC) {
            new ExecIt(title, command).start();
        }
        else {
            new ExecIt_OLD(title, null, command, null).start();
        }
    }

    /**
     * Example: subscriber "resp", a two-entry map and channelToUse "INK" give ["-sm", "resp",
     * "subscribe", "<entry0>,<entry1>", "INK"]; a null or empty map gives "" in slot 3 and a null
     * channel gives "MYCHANNEL".
     */
    public static String[] makeCmdLineArray(String subscriberChannel, OrderedMap parameters, String channelToUse) {
        String[] cmdLineArgs = new String[5];
        cmdLineArgs[0] = "-sm";
        cmdLineArgs[1] = subscriberChannel;
        cmdLineArgs[2] = "subscribe";
        //format parameters
        //channel=INK,view=whiteboard
        StringBuffer sbParams = new StringBuffer();
        int mapLen = (parameters == null) ? 0 : parameters.size();
        for (int i = 0; i < mapLen; i++) {
            // A comma goes before every entry except the first, so no trailing comma is produced.
            if (i != 0) {
                sbParams.append(',');
            }
            sbParams.append(parameters.getKeyValueAt(i));
        }
        cmdLineArgs[3] = sbParams.toString();
        cmdLineArgs[4] = channelToUse == null ? "MYCHANNEL" : channelToUse;
        return cmdLineArgs;
    }

    /**
     * Used only for logging; elements that contain a space are wrapped in double quotes, e.g.
     * ["-sm", "a b"] gives -sm "a b"; a null array gives "".
     */
    public static String getAsSpaceDelimitedString(String[] sa) {
        StringBuffer sb = new StringBuffer();
        int argsLen = (sa == null) ? 0 : sa.length;
        for (int i = 0; i < argsLen; i++) {
            String s = sa[i];
            if (s.indexOf(' ') >= 0) {
                sb.append('"').append(s).append('"');
            }
            else {
                sb.append(sa[i]);
            }
            if (i != (argsLen - 1)) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing is routed only to handleClosing and never to super, so the frame's default close
        // handling does not run.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            handleClosing();
        }
        else {
            super.processWindowEvent(e);
        }
    }

    public static void main(String args[]) {
        RiLookAndFeel.init(args);

        try {
            //Create a file output stream
            PrintStream o = new PrintStream(new File("A.txt"));

            //Assign o to output and error streams
            System.setOut(o);
            System.setErr(o);

            //All texts will now be written to the text file
            System.out.println("This will be written to the text file");
            System.out.println("This will be written on the console!");

        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // Any argument ending in "nogui", in any case, such as "-NoGui", turns the GUI off.
        boolean enableGui = true;
        try {
            int len = (args == null) ? 0 : args.length;
            for (int i = 0; i < len; i++) {
                String cmd = (args[i] == null) ? "" : args[i].toLowerCase();
                if (cmd.endsWith("nogui")) {
                    enableGui = false;
                }
            }
        }
        catch (Exception e) {
            Emit.out("Error reading command line parameters: " + e.getMessage());
        }
        new DbManager(null, enableGui);
    }

    /**
     * Losing the connection and regaining it both lead to the same re-registration.
     */
    public void guruMgrClosed(GuruMgr guru) {
        doReconnect();
    }

    public void guruMgrReconnected(GuruMgr guru) {
        doReconnect();
    }

    /**
     * hookupAndRegister is tried first and GuruAccess.instance() is the fallback; if both give
     * null, the method returns without enabling messages or adding a listener.
     */
    private void doReconnect() {
        System.out.println("in reconnect");
        GuruMgr guru = GuruAccess.hookupAndRegister(this, "Db Manager", false);
        if (guru == null) {
            guru = GuruAccess.instance();
        }
        if (guru == null) {
            return;
        }
        String launchCID = GuruHelper.getLaunchCidFor(guru, _appPartNo, _appVersionNo);
        Emit.out("Db Manager Launch CID: " + launchCID);

        try {
            // Failing to enable messages is logged but does not stop the timeout setting and
            // listener registration below.
            guru.enableSM(true);
            Emit.out("Db Manager listening on sm channels: " + StringManip.convertToString(_channelMap.keySet().iterator()));
        }
        catch (Exception e) {
            Emit.err("Error enabling SM: " + e);
            e.printStackTrace();
        }

        GuruAccess.setInactivityTimeout(guru, 0); //turn off inactivity timeout
        // Registering this frame is what brings guruMgrClosed and guruMgrReconnected back to
        // doReconnect.
        guru.addGuruMgrListener(this);
    }

}
