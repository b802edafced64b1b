package ri.core.rtpanel;

/** A widget was asked to do what it cannot, such as holding a child of the wrong kind. */
public class IllegalActionException extends Exception
{
  public IllegalActionException(String msg)
  {
    super(msg);
  }
}
