package ri.core.guru;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ri.core.container.KeyValMap;
import ri.core.container.OrderedMap;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.guru.sm.SmContent;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;

public class GuruMessagingTest
{
  static GuruSystemMessage sm(String ascii)
  {
    return new GuruSystemMessage(RiriSep.convertAsciiToRiri(ascii).getBytes());
  }

  @Test
  public void parsesTheViewersLiteralMessages()
  {
    GuruSystemMessage tp = sm("SM+SMDST=00000000+SMSRC=^testplanChanged^testplan+identifier=C8ZTTZXACHKZA202");
    assertEquals("testplanChanged", tp.getChannelAsString());
    assertEquals("identifier=C8ZTTZXACHKZA202", tp.getMessageContent().getText());

    SmContent td = sm("SM+SMDST=00000000+SMSRC=^testdataChanged^testplan+identifier=C8ZTTZXACHKZA204+testEvent=56+deviceName=10+type=deviceDone").getMessageContent();
    assertEquals(4, td.getMsgCnt());
    OrderedMap m = td.getMsgAsOrderedMap(3, true);
    assertEquals("deviceDone", m.getValueAsString("type"));
    assertEquals("testEvent=56", td.getSubMsgAsStringFrom(1, 0));
    assertNull(td.getSubMsgAsStringFrom(1, 1));

    GuruSystemMessage made = GuruSystemMessage.create("resp", "selection\u001db1");
    assertEquals("resp", made.getChannelAsString());
    assertEquals("b1", made.getMessageContent().getSubMsgAsStringFrom(1, 0));
  }

  @Test
  public void smCrossesFromOneSpoolToAnotherPollAndObjectsStoreByKeys() throws Exception
  {
    File dir = Files.createTempDirectory("guru").toFile();
    System.setProperty("guru.dir", dir.getPath());
    GuruMgr sender = new GuruMgr();
    GuruMgr receiver = new GuruMgr();
    final List<String> got = new ArrayList<String>();
    receiver.registerRiriApp(new RiriApp()
    {
      public void ririExitApplication() { }
      public void ririUserChanged(String cid) { }
      public void ririZorderTop() { }
      public void receiveGuruSystemMessage(GuruSystemMessage sm) { got.add(sm.getChannelAsString()); }
    }, "test");
    receiver.enableSM(true);
    sender.systemMessageBroadcast(GuruSystemMessage.create("testplanChanged", "identifier=X"));
    SwingUtilities.invokeAndWait(receiver::pollSpool);
    SwingUtilities.invokeAndWait(receiver::pollSpool);
    SwingUtilities.invokeAndWait(() -> receiver.enableSM(false));
    assertEquals(List.of("testplanChanged"), got);

    String cid = sender.objSave(new KeyValMap(new String[] { "ri.sys.ObjClass=RiDatalog", "ri.sys.ObjFormat=ritdb" }), "data".getBytes());
    assertEquals("data", new String(receiver.objRetrieve(new Query("RI.SYS.OBJCLASS=RiDatalog,ri.sys.cid=" + cid))));
    assertEquals(cid, receiver.objList(new Query("ri.sys.ObjFormat=ritdb")).get(0).getValFor("ri.sys.Cid"));
    assertTrue(receiver.objList(new Query("ri.sys.ObjFormat=csv")).isEmpty());
    try
    {
      receiver.objRetrieve(new Query("ri.sys.ObjClass=none"));
      fail();
    }
    catch (GuruException expected)
    {
    }
  }
}
