// Stand-in for the Guru client's helpers (the Guru server cannot be had here).
package ri.core.guru;

import java.awt.Frame;
import java.util.List;

import ri.core.container.KeyValMap;
import ri.core.panel.Emit;

public class GuruHelper
{
  public static void doZorderTopFor(Frame f)
  {
    f.setExtendedState(Frame.NORMAL);
    f.toFront();
  }

  /** @return the cid of the launch record for this part and version, stored the first time */
  public static String getLaunchCidFor(GuruMgr guru, String partNo, String version)
  {
    String keys = "ri.sys.ObjClass=LaunchRecord,ri.app.PartNo=" + partNo + ",ri.app.Version=" + version;
    try
    {
      List<KeyValMap> found = guru.objList(new Query(keys));
      if (!found.isEmpty()) return found.get(0).getValFor("ri.sys.Cid");
      return guru.objSave(new KeyValMap(keys.split(",")), new byte[0]);
    }
    catch (GuruException e)
    {
      Emit.err("Unable to get launch cid: " + e.getMessage());
      return null;
    }
  }

  /** @return true when every key of the comma list has a value */
  public static boolean hasAllRequiredKeys(KeyValMap keys, String required)
  {
    for (String key : required.split(","))
    {
      String val = keys.getValFor(key.trim());
      if (val == null || val.length() == 0) return false;
    }
    return true;
  }

  /** Store the content with its keys (and a title and comment when given); @return the cid */
  public static String save(Frame parent, KeyValMap keys, byte[] content, String title, String comment) throws GuruException
  {
    GuruMgr guru = GuruAccess.localHookup(false);
    if (title != null) keys.put("ri.sys.Title", title);
    if (comment != null) keys.put("ri.sys.Comment", comment);
    String cid = guru.objSave(keys, content);
    Emit.out("Saved to Guru: ri.sys.Cid=" + cid);
    return cid;
  }
}
