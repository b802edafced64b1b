package ri.core.rtpanel;

/** An application could not be launched. */
public class SmLaunchException extends Exception
{
  public SmLaunchException(String msg)
  {
    super(msg);
  }
}
