// Stand-in for the Guru client (the Guru server cannot be had here): a store folder on this
// machine keeps objects with keys and carries system messages between the processes that use it.
package ri.core.guru;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import ri.core.container.KeyValMap;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;

/**
 * Store folder: system property guru.dir (default "guru"). Objects: obj/&lt;cid&gt; and obj/&lt;cid&gt;.keys;
 * messages: sm/&lt;millis&gt;-&lt;manager id&gt;-&lt;n&gt;.sm, polled by every other manager.
 */
public class GuruMgr
{
  private static final Random _random = new Random();
  private final File _dir = new File(System.getProperty("guru.dir", "guru"));
  private final String _id = Long.toString(System.nanoTime(), 36) + _random.nextInt(1000);
  private final long _startMillis = System.currentTimeMillis();
  private final Map<RiriApp, String> _apps = new LinkedHashMap<RiriApp, String>();
  private final List<GuruMgrListener> _listeners = new CopyOnWriteArrayList<GuruMgrListener>();
  private final Set<String> _seen = Collections.synchronizedSet(new HashSet<String>());
  private volatile boolean _smEnabled = false;
  private Thread _pollThread = null;
  private boolean _connected = true;
  private int _sentCnt = 0;

  /** Connects: the store folder is made when it is new. */
  public GuruMgr()
  {
    _dir.mkdirs();
  }

  /** @throws GuruException when the store folder, which stands for the connection, is gone */
  private void checkConnected() throws GuruException
  {
    if (!_dir.isDirectory()) throw new GuruException("Not connected: the Guru store " + _dir + " is gone");
  }

  public void registerRiriApp(RiriApp app, String name)
  {
    _apps.put(app, name);
  }

  public void unregisterRiriApp(RiriApp app)
  {
    _apps.remove(app);
  }

  public void addGuruMgrListener(GuruMgrListener l)
  {
    if (!_listeners.contains(l)) _listeners.add(l);
  }

  /**
   * Deliver SMs to the registered apps, and poll for those that other processes send, on a daemon
   * thread that keeps no program alive.
   */
  public void enableSM(boolean enable)
  {
    _smEnabled = enable;
    if (enable && _pollThread == null)
    {
      _pollThread = new Thread(() -> {
        while (_smEnabled)
        {
          pollSpool();
          try
          {
            Thread.sleep(250);
          }
          catch (InterruptedException e)
          {
            return;
          }
        }
      }, "Guru SM poll");
      _pollThread.setDaemon(true);
      _pollThread.start();
    }
    else if (!enable && _pollThread != null)
    {
      _pollThread.interrupt();
      _pollThread = null;
    }
  }

  /** The store folder stands for the connection: tell the listeners when it goes and when it is back. */
  private void pollConnection()
  {
    if (_dir.isDirectory() == _connected) return;
    _connected = !_connected;
    final boolean connected = _connected;
    SwingUtilities.invokeLater(() -> {
      for (GuruMgrListener l : _listeners)
      {
        if (connected) l.guruMgrReconnected(this);
        else l.guruMgrClosed(this);
      }
    });
  }

  /** Hand the SM to this process's apps and write it to the spool for the others. */
  public void systemMessageBroadcast(GuruSystemMessage sm) throws GuruException
  {
    checkConnected();
    deliver(sm);
    File smDir = new File(_dir, "sm");
    smDir.mkdirs();
    String name = System.currentTimeMillis() + "-" + _id + "-" + (_sentCnt++) + ".sm";
    _seen.add(name);
    try
    {
      File tmp = new File(smDir, name + ".tmp");
      Files.write(tmp.toPath(), sm.getBytes());
      Files.move(tmp.toPath(), new File(smDir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }
    catch (IOException e)
    {
      throw new GuruException("Unable to send SM: " + e);
    }
  }

  private void deliver(final GuruSystemMessage sm)
  {
    if (!_smEnabled) return;
    SwingUtilities.invokeLater(() -> {
      for (RiriApp app : new ArrayList<RiriApp>(_apps.keySet())) app.receiveGuruSystemMessage(sm);
    });
  }

  /** Deliver the spooled SMs that other managers wrote since this one started. */
  void pollSpool()
  {
    pollConnection();
    String[] names = new File(_dir, "sm").list();
    if (names == null) return;
    Arrays.sort(names);
    for (String name : names)
    {
      if (!name.endsWith(".sm") || !_seen.add(name)) continue;
      try
      {
        if (Long.parseLong(name.substring(0, name.indexOf('-'))) < _startMillis) continue;
        deliver(new GuruSystemMessage(Files.readAllBytes(new File(_dir, "sm/" + name).toPath())));
      }
      catch (Exception e)
      {
        System.err.println("Guru: unreadable SM " + name + ": " + e);
      }
    }
  }

  // objects --------------------------------------------------------------------------------------

  /** Store content with keys (ri.sys.Cid is added); @return the new cid */
  public String objSave(KeyValMap keys, byte[] content) throws GuruException
  {
    checkConnected();
    StringBuilder cid = new StringBuilder();
    String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    for (int i = 0; i < 16; i++) cid.append(chars.charAt(_random.nextInt(chars.length())));
    KeyValMap all = new KeyValMap(null);
    all.putAll(keys);
    all.put("ri.sys.Cid", cid.toString());
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : all.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
    File obj = new File(_dir, "obj/" + cid);
    obj.getParentFile().mkdirs();
    objSaveToFileSystem(obj, all, content);
    try
    {
      Files.write(new File(obj.getPath() + ".keys").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new GuruException("Unable to store keys: " + e);
    }
    return cid.toString();
  }

  /** @return the keys of every stored object that matches the query */
  public List<KeyValMap> objList(Query query) throws GuruException
  {
    ArrayList<KeyValMap> found = new ArrayList<KeyValMap>();
    String[] names = new File(_dir, "obj").list();
    if (names == null) return found;
    Arrays.sort(names);
    for (String name : names)
    {
      if (!name.endsWith(".keys")) continue;
      KeyValMap keys = readKeys(new File(_dir, "obj/" + name.substring(0, name.length() - 5)));
      if (query.matches(keys)) found.add(keys);
    }
    return found;
  }

  /** @return the stored file of the first object that matches */
  public File guruRetrieve(Query query) throws GuruException
  {
    List<KeyValMap> found = objList(query);
    if (found.isEmpty()) throw new GuruException("No Guru object matches " + query);
    return new File(_dir, "obj/" + found.get(0).getValFor("ri.sys.Cid"));
  }

  /** @return the content of the first object that matches */
  public byte[] objRetrieve(Query query) throws GuruException
  {
    return objRetrieveFromFileSystem(guruRetrieve(query));
  }

  static KeyValMap readKeys(File objFile) throws GuruException
  {
    try
    {
      return new KeyValMap(new String(Files.readAllBytes(new File(objFile.getPath() + ".keys").toPath()), StandardCharsets.UTF_8).split("\n"));
    }
    catch (IOException e)
    {
      throw new GuruException("No keys for " + objFile.getName());
    }
  }

  public static byte[] objRetrieveFromFileSystem(File f) throws GuruException
  {
    try
    {
      return Files.readAllBytes(f.toPath());
    }
    catch (IOException e)
    {
      throw new GuruException("Unable to read " + f + ": " + e);
    }
  }

  public static void objSaveToFileSystem(File f, KeyValMap keys, byte[] content) throws GuruException
  {
    try
    {
      Files.write(f.toPath(), content);
    }
    catch (IOException e)
    {
      throw new GuruException("Unable to write " + f + ": " + e);
    }
  }

  /** send "&lt;ascii SM&gt;" sends one SM; put &lt;file&gt; key=value ... stores a file and prints its cid. */
  public static void main(String[] args) throws Exception
  {
    GuruMgr guru = new GuruMgr();
    if (args.length == 2 && args[0].equals("send"))
    {
      guru.systemMessageBroadcast(new GuruSystemMessage(RiriSep.convertAsciiToRiri(args[1]).getBytes(StandardCharsets.UTF_8)));
    }
    else if (args.length >= 2 && args[0].equals("put"))
    {
      byte[] content = objRetrieveFromFileSystem(new File(args[1]));
      System.out.println(guru.objSave(new KeyValMap(Arrays.copyOfRange(args, 2, args.length)), content));
    }
    else
    {
      System.err.println("usage: GuruMgr send \"<ascii SM>\" | put <file> key=value ...");
      System.exit(2);
    }
    System.exit(0);
  }
}
