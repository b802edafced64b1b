/*
 * Declares what an implementing top panel must offer: an SM echo-mode query, exit handling,
 * sending system messages as objects or native bytes, update-channel setup, its receive channel
 * and menu bar installation.
 */
package ri.core.rtpanel;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JMenuBar;

import ri.core.guru.GuruException;

import rtalk.sm.SystemMessage;

public interface WbTopPanelInterface
{
  public boolean smEchoMode();

  public void doExit(WindowEvent e, boolean exitApplication);

  public void sendSm(SystemMessage req);

  public void sendSm(byte[] nativeData) throws GuruException;

  public void setUpdateChannel(String chan, ActionListener al);

  public String getSmReceiveChannel();

  public void setJMenuBar(JMenuBar jmb);

}
