// Stand-in for the Guru client's system message (the Guru server cannot be had here).
package ri.core.guru.sm;

import java.nio.charset.StandardCharsets;

import ri.core.riri.RiriSep;
import rtalk.sm.SystemMessage;

/**
 * "SM" GS "SMDST=..." GS "SMSRC=" RS channel [RS ...] GS content; the content is everything after the
 * header fields and may go on over further FS lines.
 */
public class GuruSystemMessage extends SystemMessage
{
  private String _channel = null;
  private String _content = "";

  public GuruSystemMessage(byte[] data)
  {
    super(data);
    String text = new String(data, StandardCharsets.UTF_8);
    int pos = 0;
    while (pos < text.length())
    {
      int end = text.indexOf(RiriSep.GS, pos);
      String field = text.substring(pos, (end < 0) ? text.length() : end);
      if (!(pos == 0 && field.equals("SM")) && !field.startsWith("SMDST=") && !field.startsWith("SMSRC=")) break;
      if (field.startsWith("SMSRC="))
      {
        String[] src = RiriSep.separateAtLevel(3, field.substring(6));
        _channel = (src == null) ? null : src[0];
      }
      pos = (end < 0) ? text.length() : end + 1;
    }
    _content = text.substring(pos);
  }

  /** Build an SM for the channel with the given (riri) content. */
  public static GuruSystemMessage create(String channel, String content)
  {
    String s = "SM" + RiriSep.GS + "SMDST=00000000" + RiriSep.GS + "SMSRC=" + RiriSep.RS + channel + RiriSep.GS + content;
    return new GuruSystemMessage(s.getBytes(StandardCharsets.UTF_8));
  }

  public String getChannelAsString()
  {
    return _channel;
  }

  public SmContent getMessageContent()
  {
    return new SmContent(_content);
  }

  public String toString()
  {
    return RiriSep.getVisualAsciiFromRiri(new String(_data, StandardCharsets.UTF_8)).replace("\n+", "+");
  }
}
