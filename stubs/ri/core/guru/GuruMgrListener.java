// Stand-in for the Guru client's listener (the Guru server cannot be had here).
package ri.core.guru;

public interface GuruMgrListener
{
  public void guruMgrClosed(GuruMgr guru);

  public void guruMgrReconnected(GuruMgr guru);
}
