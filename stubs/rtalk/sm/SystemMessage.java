// Stand-in for the Guru client's system message type (the Guru server cannot be had here).
package rtalk.sm;

/** A system message: riri bytes. */
public class SystemMessage
{
  protected byte[] _data;

  public SystemMessage(byte[] data)
  {
    _data = data;
  }

  public byte[] getBytes()
  {
    return _data;
  }
}
