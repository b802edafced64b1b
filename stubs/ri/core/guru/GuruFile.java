// Stand-in for the Guru client's retrieved object (the Guru server cannot be had here).
package ri.core.guru;

import java.io.File;

import ri.core.container.KeyValMap;

/** A stored object: its content and keys. */
public class GuruFile
{
  private byte[] _bytes;
  private KeyValMap _keys;

  public GuruFile(File objFile) throws GuruException
  {
    _bytes = GuruMgr.objRetrieveFromFileSystem(objFile);
    _keys = GuruMgr.readKeys(objFile);
  }

  public KeyValMap getKeys()
  {
    return _keys;
  }

  public byte[] getBytes()
  {
    return _bytes;
  }

  public int fileLen()
  {
    return _bytes.length;
  }

  public boolean hasKeys()
  {
    return !_keys.isEmpty();
  }
}
