package ri.core.riri;

import ri.core.guru.sm.GuruSystemMessage;

/** An application that registers with Guru and receives its system messages. */
public interface RiriApp
{
  public void ririExitApplication();

  public void ririUserChanged(String cid);

  public void ririZorderTop();

  public void receiveGuruSystemMessage(GuruSystemMessage sm);
}
