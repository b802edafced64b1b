// Stand-in for the Guru client's exception (the Guru server cannot be had here).
package ri.core.guru;

public class GuruException extends Exception
{
  public GuruException(String msg)
  {
    super(msg);
  }
}
