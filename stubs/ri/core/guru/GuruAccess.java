// Stand-in for the Guru client's access point (the Guru server cannot be had here).
package ri.core.guru;

import ri.core.riri.RiriApp;

/** The process's one GuruMgr. */
public class GuruAccess
{
  private static GuruMgr _instance = null;

  public static GuruMgr instance()
  {
    return _instance;
  }

  public static GuruMgr localHookup(boolean quiet)
  {
    if (_instance == null) _instance = new GuruMgr();
    return _instance;
  }

  public static GuruMgr hookupAndRegister(RiriApp app, String name, boolean quiet)
  {
    GuruMgr guru = localHookup(quiet);
    guru.registerRiriApp(app, name);
    return guru;
  }

  /** The local store never times out. */
  public static void setInactivityTimeout(GuruMgr guru, int seconds)
  {
  }
}
